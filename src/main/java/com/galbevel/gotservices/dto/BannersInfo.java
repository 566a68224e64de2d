/*
 * Groups the banner lists for three placements (top, quick links and footer) into one Serializable
 * holder. The lists are stored and returned as the same references, with no copying or null
 * checks.
 */
package com.galbevel.gotservices.dto;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BannersInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Each list stays null until its setter runs.
     */
    private List<Banner> topBanners;
    private List<Banner> quickLinkBanners;
    private List<Banner> footerBanners;

    public List<Banner> getFooterBanners() {
        return footerBanners;
    }

    public List<Banner> getQuickLinkBanners() {
        return quickLinkBanners;
    }

    public List<Banner> getTopBanners() {
        return topBanners;
    }

    public void setFooterBanners(List<Banner> footerBanners) {
        this.footerBanners = footerBanners;
    }

    public void setQuickLinkBanners(List<Banner> quickLinkBanners) {
        this.quickLinkBanners = quickLinkBanners;
    }

    public void setTopBanners(List<Banner> topBanners) {
        this.topBanners = topBanners;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints each list through its own toString, which uses Banner.toString for the elements.
        return "BannersInfo{" +
                "topBanners=" + topBanners +
                ", quickLinkBanners=" + quickLinkBanners +
                ", footerBanners=" + footerBanners +
                '}';
    }
}
