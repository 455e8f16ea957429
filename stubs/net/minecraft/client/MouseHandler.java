// Stand-in for the game's MouseHandler: the pointer position in window pixels, moved by the launcher stand-in.
package net.minecraft.client;

public class MouseHandler {

    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void onMove(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
