package unnamed;

class ViewUpdateThread extends Thread {

    private final boolean zoomOut;
    private final CropScreen view;

    ViewUpdateThread(CropScreen view, boolean zoomOut) {
        this.view = view;
        this.zoomOut = zoomOut;
    }

    /**
     * Runs the zoom off the calling thread, passing zoomOut unchanged.
     */
    public void run() {
        view.zoom(this.zoomOut);
    }
}
