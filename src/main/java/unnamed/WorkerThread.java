package unnamed;

class WorkerThread extends Thread {

    private final CropScreen view;

    WorkerThread(CropScreen view) {
        this.view = view;
    }

    /**
     * Runs the crop off the calling thread.
     */
    public void run() {
        view.performCrop();
    }
}
