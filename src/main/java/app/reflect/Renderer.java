package app.reflect;

/**
 * Turns names into the text of rendered members and descriptors.
 */
class Renderer {
    static final Renderer DEFAULT = new Renderer();

    /**
     * Index of this renderer's entry in a member's string cache, 0 to 2.
     */
    int slot;

    // Qualified names are shortened to their simple names
    String format(String name) {
        // "java.lang.String" gives "String"; a name without a dot comes back whole, since
        // lastIndexOf gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
