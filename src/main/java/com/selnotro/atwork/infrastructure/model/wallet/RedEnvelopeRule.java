package com.selnotro.atwork.infrastructure.model.wallet;

/**
 * How a red envelope's amount is split: the same for each share, or at random.
 */
public enum RedEnvelopeRule {
    EQUIVALENT, RANDOM
}
