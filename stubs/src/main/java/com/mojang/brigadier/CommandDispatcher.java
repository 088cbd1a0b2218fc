// Stand-in for Brigadier's CommandDispatcher: a command tree and a small word-by-word parser.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Walks the tree one word at a time: a usable literal child matching the word wins, else the
     * first usable argument child that parses. Nodes whose requirement fails are invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        reader.skipWhitespace();
        while (reader.canRead()) {
            int start = reader.getCursor();
            int end = input.indexOf(' ', start);
            String word = input.substring(start, end < 0 ? input.length() : end);
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() && child.canUse(source) && child.getName().equals(word)) {
                    reader.setCursor(start + word.length());
                    next = child;
                    break;
                }
            }
            // Brigadier tries every usable argument child and keeps the best parse; here the first
            // child that parses wins, so child order decides.
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (child.isLiteral() || !child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument: " + input);
                    }
                    arguments.put(child.getName(), value);
                    next = child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
            reader.skipWhitespace();
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
