// Stand-in for the AwesomeValidation library's ValidationStyle: only the style this app uses.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
