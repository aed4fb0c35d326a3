package unnamed;

/**
 * Marks the AbsenceNotifier constructor that ChatController uses; it carries nothing.
 */
class AccessTag {
}
