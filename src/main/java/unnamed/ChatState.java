/*
 * Holds a chat's settings. These are an occupant list that never gets repeats, the currently
 * selected occupant, a password with an on/off flag, and a member limit that starts at 30.
 */
package unnamed;

class ChatState {

    String selectedOccupant;
    ItemList occupants;
    String password;
    boolean passwordEnabled;
    int maxMembers;
    private final PreferenceStore owner;

    ChatState(PreferenceStore owner) {
        this.owner = owner;
        occupants = new ItemList();
        password = "";
        passwordEnabled = false;
        maxMembers = 30;
    }

    /**
     * The contact is added only when not already listed. It becomes the selected occupant whenever
     * selected is true, even if it was already present.
     */
    public void addOccupant(String contact, boolean selected) {
        if (!occupants.contains(contact)) {
            occupants.add(contact);
        }
        if (selected) {
            selectedOccupant = contact;
        }
    }

    public void removeOccupant(String contact) {
        occupants.remove(contact);
    }

    public Object[] getOccupants() {
        return occupants.toArray();
    }
}
