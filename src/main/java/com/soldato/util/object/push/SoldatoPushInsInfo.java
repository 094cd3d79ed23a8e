package com.soldato.util.object.push;

/**
 * The "pushInsInfo" object of the push registration reply; the app keeps it and reads nothing
 * from it.
 */
public class SoldatoPushInsInfo {
}
