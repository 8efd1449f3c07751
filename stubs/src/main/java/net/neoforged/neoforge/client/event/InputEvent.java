// Stand-in for NeoForge's InputEvent: client input events (mouse scroll, use/attack key) that listeners may cancel.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /** Mouse wheel scrolled while no screen is open; cancelling keeps the hotbar from moving. */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }
    }

    /** The use or attack key was pressed; cancelling stops the vanilla action. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean useItem;

        public InteractionKeyMappingTriggered(boolean useItem) {
            this.useItem = useItem;
        }

        public boolean isUseItem() {
            return useItem;
        }

        public void setSwingHand(boolean value) {
        }
    }
}
