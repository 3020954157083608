// Stand-in for Minecraft's Component: chat text with a style and children.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return literal(""); }

    /** This component's own text, without its children. */
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its children. */
    default String getString() {
        StringBuilder builder = new StringBuilder(text());
        getSiblings().forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = literal(text()).setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }
}
