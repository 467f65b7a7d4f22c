/*
 * Plain holder pairing a permission name with the title, description and image resource id shown
 * while that permission is requested. The constructor sets all four, but the fields stay public
 * and mutable.
 */
package com.obbevel.mygold.permission;

/**
 * A permission to ask for and the tip shown while asking.
 */
public class RequestPermissionModel {
    public String permissionName;
    public String permissionTipsTitle;
    public String permissionTipsDesc;
    public int imageResourceId;

    public RequestPermissionModel(String permissionName, String permissionTipsTitle, String permissionTipsDesc, int imageResourceId) {
        this.permissionName = permissionName;
        this.permissionTipsTitle = permissionTipsTitle;
        this.permissionTipsDesc = permissionTipsDesc;
        this.imageResourceId = imageResourceId;
    }
}
