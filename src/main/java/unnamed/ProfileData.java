/*
 * State held for a canvas: raw image bytes with a crop rectangle, item ids and a selected id, a
 * cache list, an owner nick, two page counters and several LabeledItem2 page references.
 */
package unnamed;

class ProfileData {

    public byte[] data;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    public IntList itemIds;
    public int itemId;
    LabeledItem2 blogListPage;
    LabeledItem2 blogPostPage;
    LabeledItem2 blogComposerPage;
    LabeledItem2 photoListPage;
    LabeledItem2 photoDetailPage;
    LabeledItem2 photoEditPage;
    ItemList cache;
    String ownerNick;
    boolean hasImage;
    public LabeledItem2 photoUploadPage;
    public int listPage;
    public int commentPage;
    private final BuzzChatCanvas owner;

    ProfileData(BuzzChatCanvas owner) {
        this.owner = owner;
        data = null;
        itemIds = null;
        cache = new ItemList();
        hasImage = false;
    }

    /**
     * Clears only the image bytes and the crop rectangle; ids, cache, pages, hasImage and the
     * counters keep their values.
     */
    public void reset() {
        data = null;
        cropX = 0;
        cropY = 0;
        cropWidth = 0;
        cropHeight = 0;
    }
}
