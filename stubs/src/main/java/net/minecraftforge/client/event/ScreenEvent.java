// Stand-in for Forge's ScreenEvent: mouse press, typed character and render hooks around the open screen.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public abstract class ScreenEvent {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Unlike Forge's event, there is no mouse position or button.
     */
    public abstract static class MouseButtonPressed extends ScreenEvent {
        protected MouseButtonPressed(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    /**
     * Unlike Forge's event, there is no typed character or modifiers.
     */
    public abstract static class CharacterTyped extends ScreenEvent {
        protected CharacterTyped(Screen screen) {
            super(screen);
        }

        public static class Pre extends CharacterTyped {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    /**
     * Forge's render event also gives the mouse position and partial tick.
     */
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;

        protected Render(Screen screen, GuiGraphics guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics) {
                super(screen, guiGraphics);
            }
        }
    }
}
