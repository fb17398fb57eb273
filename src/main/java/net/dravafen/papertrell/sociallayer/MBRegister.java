package net.dravafen.papertrell.sociallayer;

/**
 * The sign-in screen under the name that apps other than a book shelf open; the same screen.
 */
public class MBRegister extends BookShelfRegister {
}
