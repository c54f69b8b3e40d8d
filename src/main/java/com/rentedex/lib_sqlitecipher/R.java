package com.rentedex.lib_sqlitecipher;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int library_android_database_sqlcipher_author = 0x7f1002ba;
        public static final int library_android_database_sqlcipher_authorWebsite = 0x7f1002bb;
        public static final int library_android_database_sqlcipher_isOpenSource = 0x7f1002bc;
        public static final int library_android_database_sqlcipher_libraryDescription = 0x7f1002bd;
        public static final int library_android_database_sqlcipher_libraryName = 0x7f1002be;
        public static final int library_android_database_sqlcipher_libraryVersion = 0x7f1002bf;
        public static final int library_android_database_sqlcipher_libraryWebsite = 0x7f1002c0;
        public static final int library_android_database_sqlcipher_licenseLink = 0x7f1002c1;
        public static final int library_android_database_sqlcipher_repositoryLink = 0x7f1002c2;

        private string() {
        }
    }
}
