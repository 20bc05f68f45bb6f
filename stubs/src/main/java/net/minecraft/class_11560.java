// Stand-in for Minecraft's NameAndId (intermediary class_11560): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Objects;
import java.util.UUID;

public final class class_11560 {
    private final UUID id;
    private final String name;

    public class_11560(GameProfile profile) {
        this.id = profile.id();
        this.name = profile.name();
    }

    // A record in the game: equal when id and name are.
    @Override
    public boolean equals(Object other) {
        return other instanceof class_11560 that && id.equals(that.id) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
