// Stand-in for NeoForge's TagsUpdatedEvent: posted on the game bus after tags are (re)bound, with the cause.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    public enum UpdateCause {
        SERVER_DATA_LOAD,
        CLIENT_PACKET_RECEIVED
    }

    private final UpdateCause updateCause;

    public TagsUpdatedEvent(UpdateCause updateCause) {
        this.updateCause = updateCause;
    }

    public UpdateCause getUpdateCause() {
        return updateCause;
    }
}
