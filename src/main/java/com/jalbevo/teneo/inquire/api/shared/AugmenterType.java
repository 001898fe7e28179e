package com.jalbevo.teneo.inquire.api.shared;

/**
 * The two augmenter kinds; their lower-case names match AUGMENTER_TQL and AUGMENTER_GROOVY in
 * Constants.
 */
public enum AugmenterType {
    TQL, GROOVY
}
