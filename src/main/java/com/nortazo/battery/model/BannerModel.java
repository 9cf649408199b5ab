/*
 * Plain data holder of two public string lists, imgs and tips, which stay null until assigned.
 */
package com.nortazo.battery.model;

import java.util.List;

public class BannerModel {

    public List<String> imgs;
    public List<String> tips;

}
