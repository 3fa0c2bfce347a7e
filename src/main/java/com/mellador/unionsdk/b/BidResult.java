package com.mellador.unionsdk.b;

/**
 * A network's bidding result that Platform holds; the networks' bidding is not rebuilt, so it carries nothing.
 */
public class BidResult {
}
