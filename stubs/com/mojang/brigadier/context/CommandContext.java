// Stand-in for Brigadier's CommandContext: the source of a running command.
package com.mojang.brigadier.context;

public record CommandContext<S>(S source) {
    public S getSource() { return source; }
}
