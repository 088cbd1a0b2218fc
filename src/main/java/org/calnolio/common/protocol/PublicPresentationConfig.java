/*
 * Wraps a single PresentationPolicy value and no other DrawConfig setting.
 */
package org.calnolio.common.protocol;

import org.calnolio.common.config.PresentationPolicy;

public record PublicPresentationConfig(PresentationPolicy policy) {
}
