package com.orange.essentials.appsplus.api;

import java.io.Serializable;

/**
 * One statistic item, the body type of AppsPlusApi's stat calls. No caller sends stats yet, so it
 * carries no field.
 */
public class AppsPlusSendStatData implements Serializable {

    private static final long serialVersionUID = 1L;
}
