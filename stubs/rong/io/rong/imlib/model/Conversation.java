/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imlib.model;

/**
 * A conversation; the app only uses its type.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The lower-case name used in conversation URIs and list options. */
        public String getName() {
            return name;
        }
    }
}
