package unnamed;

class ViewUpdateThread extends Thread {

    private final boolean flag;
    private final CropScreen view;

    ViewUpdateThread(CropScreen zoomView, boolean flag) {
        this.view = zoomView;
        this.flag = flag;
    }

    /**
     * Runs the zoom off the calling thread, passing flag unchanged.
     */
    public void run() {
        view.zoom(this.flag);
    }
}
