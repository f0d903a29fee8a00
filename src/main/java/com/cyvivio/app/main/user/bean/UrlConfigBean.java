/*
 * Holds the server and market configuration of the account, with Server as one entry of the server
 * list. Only a Server's flag and errServer can be changed after loading, and getResponseString
 * serializes the whole object, so such changes appear in the saved JSON.
 */
package com.cyvivio.app.main.user.bean;

import com.cyvivio.app.main.market.quotation.entity.BigMarket;
import com.cyvivio.app.main.market.quotation.entity.SubMarket;
import com.google.gson.Gson;

import java.util.List;

/**
 * 服务器信息: the quote and plug-in servers the account may use, and the market lists.
 */
public class UrlConfigBean {

  private int flag;
  private List<Server> sers;
  /** 大市场 */
  private List<BigMarket> bms;
  /** 子市场 */
  private List<SubMarket> ums;

  public int getFlag() {
    return flag;
  }

  public List<Server> getSers() {
    return sers;
  }

  public List<BigMarket> getBms() {
    return bms;
  }

  public List<SubMarket> getUms() {
    return ums;
  }

  /**
   * The whole configuration as JSON, as it is kept for a later start.
   */
  public String getResponseString() {
    // Gson writes every field, nested servers and market lists included; null lists are left out
    // of the output under Gson's default settings.
    return new Gson().toJson(this);
  }

  /**
   * 服务器: serverType 1 is the quote HTTP server, 34 the quote plug-in, 35 the LHB plug-in.
   */
  public static class Server {

    private int serverId;
    private String serverName;
    private String serverKey;
    private int serverType;
    private int type;
    private String ip;
    private int httpPort;
    private int serverPort;
    private int flag;
    private boolean errServer;

    public int getServerId() {
      return serverId;
    }

    public String getServerName() {
      return serverName;
    }

    public String getServerKey() {
      return serverKey;
    }

    public int getServerType() {
      return serverType;
    }

    public int getType() {
      return type;
    }

    public String getIp() {
      return ip;
    }

    public int getHttpPort() {
      return httpPort;
    }

    public int getServerPort() {
      return serverPort;
    }

    public int getFlag() {
      return flag;
    }

    /**
     * Changes the flag in place, on the same object the server list holds.
     */
    public void setFlag(int flag) {
      this.flag = flag;
    }

    public boolean isErrServer() {
      return errServer;
    }

    /**
     * Returns the same field as isErrServer.
     */
    public boolean getErrServer() {
      return errServer;
    }

    /**
     * Marks this server as failed; the mark is kept in getResponseString's output.
     */
    public void setErrServer(boolean errServer) {
      this.errServer = errServer;
    }
  }
}
