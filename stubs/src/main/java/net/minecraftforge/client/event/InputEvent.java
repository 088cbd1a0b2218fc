// Stand-in for Forge's InputEvent: attack/use key triggers and raw mouse buttons.
package net.minecraftforge.client.event;

public abstract class InputEvent {
    /**
     * Forge also fires this for the pick-block key, which this stub cannot represent.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;

        // attack true for the attack key, false for the use key.
        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() {
            return attack;
        }

        public boolean isUseItem() {
            return !attack;
        }
    }

    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        public static class Post extends MouseButton {
            public Post(int button, int action) {
                super(button, action);
            }
        }
    }
}
