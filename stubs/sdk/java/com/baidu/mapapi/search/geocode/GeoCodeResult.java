package com.baidu.mapapi.search.geocode;

/**
 * 百度地图 GeoCodeResult 的替身（该 SDK 无处可取）：地址 → 坐标的结果。
 * 替身的 GeoCoder 只做反向查询，从不产生这个结果，它只是回调接口的参数类型。
 */
public class GeoCodeResult {
}
