package unnamed;

class ChatState {

    String selectedTarget;
    ItemList contacts;
    String status;
    boolean enabled;
    int timeoutSeconds;
    private final PreferenceStore owner;

    ChatState(PreferenceStore owner) {
        this.owner = owner;
        contacts = new ItemList();
        status = "";
        enabled = false;
        timeoutSeconds = 30;
    }

    public void addTarget(String contact, boolean selected) {
        if (!contacts.contains(contact)) {
            contacts.add(contact);
        }
        if (selected) {
            selectedTarget = contact;
        }
    }

    public void removeTarget(String contact) {
        contacts.remove(contact);
    }

    public Object[] getTargets() {
        return contacts.toArray();
    }
}
