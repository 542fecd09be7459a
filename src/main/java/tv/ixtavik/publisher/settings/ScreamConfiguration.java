/*
 * Holds the publisher's stream and channel settings in one shared instance, reached through
 * shareScreamConfiguration. It keeps the video values (frame rate, resolution, bit rate), login
 * state, paging values for a channel list, the RTMP URL, the selected channel map and a segment
 * side. Choosing a resolution also sets the bit rate, and setFrameRate refuses values outside its
 * range, so both the order of setter calls and their arguments matter. The other setters store
 * what they are given without checks, and several of them log through LogManager when DEBUG is on.
 */
package tv.ixtavik.publisher.settings;

import java.util.ArrayList;
import java.util.Map;

import tv.ixtavik.publisher.customviews.SegmentView;
import tv.ixtavik.publisher.tools.LogManager;

import static tv.ixtavik.publisher.tools.LogManager.DEBUG;

public class ScreamConfiguration {

    private int frameRate;
    private ResolutionEnum resolutionType;
    private int liveChannelId;
    private int bitRate;
    private boolean isLoginStatus;
    private int currentPage;
    private int totalPage;
    private boolean isLastPage;
    private StringBuilder nextPageUrl;
    private StringBuilder rtmpUrl;
    private SegmentView.SideEnum segmentSide;
    private ArrayList<Map<String, Object>> channelsArray;
    private Map<String, Object> currentChannelMap;
    private String actManagerId;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * constructor is private, so this is the only way to get one.
     */
    public static ScreamConfiguration shareScreamConfiguration() {
        if (screamConfiguration == null) {
            screamConfiguration = new ScreamConfiguration();
        }
        return screamConfiguration;
    }
    private static ScreamConfiguration screamConfiguration = null;
    /**
     * Starts at 25 fps, 640x480 and 800 kbps, which is the same bit rate setResolutionType gives
     * Preset640x480, so a fresh instance is consistent without calling it. channelsArray starts
     * out null.
     */
    private ScreamConfiguration() {
        this.frameRate = 25;
        this.resolutionType = ResolutionEnum.Preset640x480;
        this.liveChannelId = -1;
        this.bitRate = 800;
        this.isLoginStatus = false;
        this.nextPageUrl = new StringBuilder("");
        this.currentPage = 0;
        this.totalPage = 0;
        this.isLastPage = false;
        this.rtmpUrl = new StringBuilder("");
        this.currentChannelMap = null;
        this.actManagerId = "";
        this.segmentSide = SegmentView.SideEnum.RightSide;
    }

    public void setLoginStatus(boolean loginStatus) {
        if (DEBUG) {
            LogManager.LogScreamConfigurationClass("登录状态为 ："+ loginStatus);
        }
        this.isLoginStatus = loginStatus;
    }

    /**
     * Empties the held list in place, so a list must have been given to setChannelsArray first,
     * and any caller still holding that list sees it empty.
     */
    public void clearChannelsArray() {
        channelsArray.clear();
    }

    public boolean isLoginStatus() {
        return isLoginStatus;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        // Values outside 1..30 are dropped silently and the previous rate stays; 1 and 30 are
        // accepted.
        if (frameRate > 30 || frameRate < 1) { return; }
        if (DEBUG) {
            LogManager.LogScreamConfigurationClass("帧率为 ： " + frameRate);
        }
        this.frameRate = frameRate;
    }

    public ResolutionEnum getResolutionType() {
        return resolutionType;
    }

    /**
     * Stores the type, then overwrites the bit rate with that preset's value: Preset1280x720 gives
     * 1500 and Preset1920x1080 gives 2500. A custom bit rate therefore has to be set after the
     * resolution, or it is replaced.
     */
    public void setResolutionType(ResolutionEnum resolutionType) {
        this.resolutionType = resolutionType;
        switch (resolutionType) {
            case Preset640x480: {
                if (DEBUG) {
                    LogManager.LogScreamConfigurationClass("分辨率为 ："+"Preset640x480");
                }
                setBitRate(800);
            }
            break;
            case Preset1280x720: {
                if (DEBUG) {
                    LogManager.LogScreamConfigurationClass("分辨率为 ："+"Preset1280x720");
                }
                setBitRate(1500);
            }
            break;
            case Preset1920x1080: {
                if (DEBUG) {
                    LogManager.LogScreamConfigurationClass("分辨率为 ："+"Preset1920x1080");
                }
                setBitRate(2500);
            }
            break;
        }
    }

    public String getActManagerId() {
        return actManagerId;
    }

    public void setActManagerId(String actManagerId) {
        this.actManagerId = actManagerId;
    }

    public int getLiveChannelId() {
        return liveChannelId;
    }

    public void setLiveChannelId(int liveChannelId) {
        this.liveChannelId = liveChannelId;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        if (DEBUG) {
            LogManager.LogScreamConfigurationClass("码率为 ： " + bitRate);
        }
        this.bitRate = bitRate;
    }

    public StringBuilder getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(StringBuilder nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public SegmentView.SideEnum getSegmentSide() {
        return segmentSide;
    }

    public void setSegmentSide(SegmentView.SideEnum segmentSide) {
        this.segmentSide = segmentSide;
    }

    /**
     * When no list has been set, this returns a new empty list that is not stored, so adding to it
     * does not change this object.
     */
    public ArrayList<Map<String, Object>> getChannelsArray() {
        if (channelsArray == null) {
            return new ArrayList<>();
        } else {
            return channelsArray;
        }
    }

    public void setChannelsArray(ArrayList<Map<String, Object>> channelsArray) {
        this.channelsArray = channelsArray;
    }

    /**
     * Appends to the held list itself, which is the same list that was passed to setChannelsArray,
     * so that caller's list grows too; setChannelsArray must have run first.
     */
    public void addChannelsArray(ArrayList<Map<String, Object>> channelsArray) {
        this.channelsArray.addAll(channelsArray);
    }

    public StringBuilder getRtmpUrl() {
        return rtmpUrl;
    }

    /**
     * Keeps the given builder without copying it and prints it to standard output; later edits to
     * that builder show through getRtmpUrl.
     */
    public void setRtmpUrl(StringBuilder rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
        System.out.println(this.rtmpUrl);
    }

    public Map<String, Object> getCurrentChannelMap() {
        return currentChannelMap;
    }

    public void setCurrentChannelMap(Map<String, Object> currentChannelMap) {
        this.currentChannelMap = currentChannelMap;
    }

    public enum ResolutionEnum {
        Preset640x480,
        Preset1280x720,
        Preset1920x1080
    }
}
