// Stand-in for Mojang's authlib GameProfile (a player's id and name): a plain host stand-in, not the real library.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
