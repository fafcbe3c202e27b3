/*
 * Empty class that declares no fields, methods or constructors of its own.
 */
package com.dravitra.larkapp.widget;

public class MyPagerTitleView {
}
