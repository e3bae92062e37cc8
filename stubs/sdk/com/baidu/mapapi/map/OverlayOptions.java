// Stand-in for the map SDK (a renderer, not rebuilt): what is added to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
