// Stand-in for Minecraft's namespaced id, "namespace:path" (the game is not served by any registry reachable here).
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
    }

    /** "stone" means "minecraft:stone"; a bad id throws. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        // ":stone" throws here; the game reads it as minecraft:stone.
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    /** Like parse, but null for a bad id. */
    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
