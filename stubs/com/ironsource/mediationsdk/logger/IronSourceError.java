// Stand-in for the IronSource SDK's error type (the SDK can't be had here).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
