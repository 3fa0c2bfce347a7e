/*
 * Stand-in for Mintegral's bid response type (not served by any registry here): a type only, held
 * by Platform.
 */
package com.mbridge.msdk.mbbid.out;

public class BidResponsed {
}
