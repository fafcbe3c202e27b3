// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves.
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
