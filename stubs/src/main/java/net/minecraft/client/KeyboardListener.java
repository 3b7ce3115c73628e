// Stand-in for the game's net.minecraft.client.KeyboardListener (the real game is not served by any registry).
package net.minecraft.client;

public class KeyboardListener {
    private boolean repeatEvents;
    private String clipboard = "";

    /** enableRepeatEvents */
    public void func_197967_a(boolean repeat) {
        this.repeatEvents = repeat;
    }

    /** setClipboardString */
    public void func_197960_a(String text) {
        this.clipboard = text;
    }

    /** getClipboardString */
    public String func_197965_a() {
        return clipboard;
    }
}
