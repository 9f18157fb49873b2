/*
 * Holds the SDK start-up configuration. getOption reads a JSON asset, fromJson strips spaces from
 * each text value and builds the object through Builder, and checkOptionParams throws on any
 * missing required value. Fields carry table and column annotations for the SDK's database layer.
 * The host address is a fixed constant rather than a configured value, and the getters turn null
 * into "".
 */
package com.ixtalor.sdk.open.data;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.util.FileHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "option")
public class Option {

    @Column(autoGen = false, isId = true, name = "id")
    private final String gameId;
    @Column(name = "game_name")
    private final String gameName;
    @Column(name = "promote_id")
    private final String promoteId;
    @Column(name = "promote_account")
    private final String promoteAccount;
    @Column(name = "access_key")
    private final String accessKey;
    @Column(name = "ip_address")
    private final String ipAddress = "https://api.sdk-host.example";
    /**
     * The only field without a column annotation.
     */
    private final boolean isDebug;

    /**
     * SDK初始化对象!
     */
    public Option(String gameId, String gameName, String promoteId, String promoteAccount, String accessKey, boolean isDebug) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.promoteId = promoteId;
        this.promoteAccount = promoteAccount;
        this.accessKey = accessKey;
        this.isDebug = isDebug;
    }

    /**
     * With empty strings, passing this instance to checkOptionParams throws at the gameId check;
     * isDebug is true here.
     */
    public Option() {
        this("", "", "", "", "", true);
    }

    /**
     * Builder values left unset arrive as null; the getters below return "" for them.
     */
    public Option(Builder builder) {
        this.promoteId = builder.promoteId;
        this.promoteAccount = builder.promoteAccount;
        this.gameId = builder.gameId;
        this.gameName = builder.gameName;
        this.accessKey = builder.accessKey;
        this.isDebug = builder.isDebug;
    }

    public interface OnOptionSaveCallback {

        void onSuccess(Option option);

        void onFailure(String tips);

    }

    /**
     * 读取SDK初始化配置文件!
     */
    public static Option getOption(String path) {
        // Checks run in this order: empty path, then a non-.json name, then unparseable JSON
        // (fromJson returns null), then the required values. Each failure throws rather than
        // returning null.
        if (TextHelper.isEmpty(path)) {
            throw new NullPointerException("缺少配置文件!");
        } else {
            if (path.endsWith(".json")) {
                Option option = fromJson(path);
                if (option != null) {
                    return checkOptionParams(option);
                } else {
                    throw new NullPointerException("缺少配置参数，请完善配置文件!");
                }
            } else {
                throw new IllegalArgumentException("配置文件格式不正确!");
            }
        }
    }

    /**
     * 获取读取到的jSON配置文件!
     *
     * @param path 文件名称!
     * @return 返回初始化SDK的共通对象!
     */
    public static Option fromJson(String path) {
        String json = FileHelper.getAssetsFileContent(path);
        // Null or empty content throws here, while malformed JSON returns null below; getOption
        // turns both cases into the same exception message.
        if (json != null && !TextHelper.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                /*
                * 这里的正则表达式 " +" 规则为判断空格，并将空格过滤掉!
                * */
                String promoteId = jsonObject.optString("promoteId").replaceAll(" +", "").trim();
                String promoteAccount = jsonObject.optString("promoteAccount").replaceAll(" +", "").trim();
                String gameId = jsonObject.optString("gameId").replaceAll(" +", "").trim();
                String gameName = jsonObject.optString("gameName").replaceAll(" +", "").trim();
                String accessKey = jsonObject.optString("accessKey").replaceAll(" +", "").trim();
                // A missing isDebug key reads as false.
                boolean isDebug = jsonObject.optBoolean("isDebug");
                return Option.newBuilder()
                        .setPromoteId(promoteId)
                        .setPromoteAccount(promoteAccount)
                        .setGameId(gameId)
                        .setGameName(gameName)
                        .setAccessKey(accessKey)
                        .setDebug(isDebug)
                        .build();
            } catch (JSONException e) {
                return null;
            }
        }
        throw new NullPointerException("缺少配置参数，请完善配置文件!");
    }

    /**
     * 检查初始化SDK共通对象的配置文件是否异常!
     *
     * @param option 初始化SDK的共通对象!
     * @return 返回初始化SDK的共通对象!
     */
    public static Option checkOptionParams(Option option) {
        // Values are checked in the order gameId, gameName, accessKey, ipAddress, and the first
        // empty one throws. promoteId and promoteAccount are not checked, so they may be empty.
        // The space-stripped length test also rejects a value made only of spaces, which matters
        // for objects not built through fromJson.
        if (option.getGameId().isEmpty() || option.getGameId().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少gameId值!");
        }
        if (option.getGameName().isEmpty() || option.getGameName().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少gameName值!");
        }
        if (option.getAccessKey().isEmpty() || option.getAccessKey().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少accessKey值!");
        }
        if (option.getIpAddress().isEmpty() || option.getIpAddress().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少ipAddress值!");
        }
        return option;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGameId() {
        return TextHelper.isNotEmpty(gameId) ? gameId : "";
    }

    public String getGameName() {
        return TextHelper.isNotEmpty(gameName) ? gameName : "";
    }

    public String getPromoteId() {
        return TextHelper.isNotEmpty(promoteId) ? promoteId : "";
    }

    public String getPromoteAccount() {
        return TextHelper.isNotEmpty(promoteAccount) ? promoteAccount : "";
    }

    public String getAccessKey() {
        return TextHelper.isNotEmpty(accessKey) ? accessKey : "";
    }

    public String getIpAddress() {
        // Returns the same literal that initializes the ipAddress field instead of reading the
        // field.
        return TextHelper.isNotEmpty("https://api.sdk-host.example") ? "https://api.sdk-host.example" : "";
    }

    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public String toString() {
        return "{" + "gameId='" + gameId + '\'' + ", gameName='" + gameName + '\''
                + ", promoteId='" + promoteId + '\'' + ", promoteAccount='" + promoteAccount
                + '\'' + ", " + "accessKey='" + accessKey + '\'' + ", ipAddress='"
                + "https://api.sdk-host.example" + '\'' + ", isDebug=" + isDebug + '}';
    }

    public static class Builder {
        private String promoteId;
        private String promoteAccount;
        private String gameId;
        private String gameName;
        private String accessKey;
        private boolean isDebug;

        public Builder setPromoteId(String promoteId) {
            this.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount) {
            this.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        /**
         * Each call creates a new Option from the builder's current values, so one builder can
         * produce several instances.
         */
        public Option build() {
            return new Option(this);
        }
    }

}
