/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: prepares chat text for display.
 * Emoji travel as Unicode characters, which Android's fonts draw, so the text is shown as it is.
 */
package io.rong.imkit.util;

public class AndroidEmoji {

    public static CharSequence ensure(String text) {
        return text;
    }
}
