package com.telsavio.gridview.app;

/**
 * Declares permissions of the application.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name that restricts who may deliver push messages.
         */
        public static final String C2D_MESSAGE="com.jerseyjournal.amazon.prod.permission.C2D_MESSAGE";
    }
}
