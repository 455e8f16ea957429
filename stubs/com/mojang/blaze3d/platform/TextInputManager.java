// Stand-in for the game's native text input switch: typed text reaches screens only while an owner has it on.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class TextInputManager {

    private final Set<Object> owners = new HashSet<>();

    public void startTextInput(Object owner) {
        owners.add(owner);
    }

    public void stopTextInput(Object owner) {
        owners.remove(owner);
    }

    public boolean isActive() {
        return !owners.isEmpty();
    }
}
