package unnamed;

class ProfileData {

    public byte[] data;
    public int dataLength;
    public int offset;
    public int flags;
    public int width;
    public IntList image;
    public int frameCount;
    LabeledItem2 primaryCo;
    LabeledItem2 secondaryCo;
    LabeledItem2 tertiaryCo;
    LabeledItem2 quaternaryCo;
    LabeledItem2 quinaryCo;
    LabeledItem2 senaryCo;
    ItemList cache;
    String title;
    boolean dirty;
    public LabeledItem2 extraCo;
    public int positionX;
    public int positionY;
    private final BuzzChatCanvas owner;

    ProfileData(BuzzChatCanvas owner) {
        this.owner = owner;
        data = null;
        image = null;
        cache = new ItemList();
        dirty = false;
    }

    public void reset() {
        data = null;
        dataLength = 0;
        offset = 0;
        flags = 0;
        width = 0;
    }
}
