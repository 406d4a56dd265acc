// Stand-in for the scanner maker's licence client result, which can't be had here.
package com.honeywell.license;

public enum ActivationResult {
    REFUSED_NO_LICENSE_CLIENT
}
