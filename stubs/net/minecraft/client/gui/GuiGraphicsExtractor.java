// Stand-in for the game's GuiGraphicsExtractor: the per-frame draw context handed to screens; it holds nothing here.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
