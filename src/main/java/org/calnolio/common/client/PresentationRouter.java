/*
 * Maps the configured policy and busy state to a display mode. PROMPT and AUTO show FULL unless
 * busy, and MINI always shows MINI.
 */
package org.calnolio.common.client;

import java.util.Objects;

import org.calnolio.common.config.PresentationPolicy;

public final class PresentationRouter {
    private PresentationRouter() {}

    public static PresentationMode choose(PresentationPolicy policy, boolean busy) {
        return switch (Objects.requireNonNull(policy, "policy")) {
            case PROMPT, AUTO -> busy ? PresentationMode.MINI : PresentationMode.FULL;
            case MINI -> PresentationMode.MINI;
        };
    }
}
