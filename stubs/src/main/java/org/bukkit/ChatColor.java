// Stand-in for Bukkit's chat formats: each prints as the section sign and its format code.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), BLUE('9'), GREEN('a'), RED('c'), GOLD('6'), GRAY('7'), WHITE('f'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
