// Stand-in for the game's MouseButtonEvent: the button (0 left, 1 right, 2 middle).
package net.minecraft.client.input;

public record MouseButtonEvent(int button) {
}
