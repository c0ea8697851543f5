// Stand-in for Minecraft's MouseHandler: mouse buttons, as the window would report them.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    /** Called by the stand-in game for a button press or release at a position, as the window callback would. */
    public void onButton(double x, double y, int button, int action) {
        xpos = x;
        ypos = y;
        onPress(0L, button, action, 0);
    }

    private void onPress(long window, int button, int action, int mods) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.show("[Mouse] " + (action == GLFW.GLFW_PRESS ? "press" : "release") + " button " + button + " at " + (int) xpos + "," + (int) ypos);
        // Raw window positions reach the screen here, where Minecraft scales them to GUI size
        // first.
        if (action == GLFW.GLFW_PRESS && minecraft.screen != null) minecraft.screen.mouseClicked(xpos, ypos, button);
    }
}
