// Data sets of the API stand-in (ApiServer): the catalogue it answers from (weather cities, music
// effects, theme activity, device pictures, the DIY component library, album videos, DIY templates,
// art channels and works) and the media it serves for them: generated PNG pictures (a colour
// gradient chosen by the picture's label) and minimal MP4 files (container header only, no tracks).
package standin;

import static standin.ApiServer.GSON;
import static standin.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class ApiCatalogue {
    private static final Object[][] CITIES = {
            {"Beijing", "Beijing", 101010100},
            {"Shanghai", "Shanghai", 101020100},
            {"Guangdong", "Guangzhou", 101280101}, {"Guangdong", "Shenzhen", 101280601}, {"Guangdong", "Zhuhai", 101280701},
            {"Zhejiang", "Hangzhou", 101210101}, {"Zhejiang", "Ningbo", 101210401},
            {"Sichuan", "Chengdu", 101270101},
    };
    private static final String[] DEVICES = {"P100", "P100 Pro", "Mini S", "Laser X", "Home 4K", "Cube"};
    // id, name, artist, hasAudio, tags, intro
    private static final Object[][] ARTS = {
            {3001, "Aurora Drift", "Lin Qiao", 1, "night,sky,calm", "Slow ribbons of green light drift over a frozen lake."},
            {3002, "Tide Pools", "Mara Holt", 1, "sea,nature", "Water fills and leaves small stone basins at the edge of the sea."},
            {3003, "Paper Cranes", "Jun Ito", 0, "abstract,paper", "Folded birds unfold into lines and fold back again."},
            {3004, "Bamboo Rain", "Lin Qiao", 1, "rain,nature,green", "Rain on a bamboo grove, seen from below."},
            {3005, "Desert Hours", "Sami Okafor", 0, "desert,time", "A day of shadows crossing one dune, in two minutes."},
            {3006, "Color Fields", "Ana Brito", 0, "abstract,color", "Broad fields of color breathe slowly into each other."},
    };
    private static final Object[][] CHANNELS = {{11, "Featured"}, {12, "Nature"}, {13, "Abstract"}};
    // section id, channel id, name, title, showType (0 grid, 1 banner), art ids
    private static final Object[][] SECTIONS = {
            {111, 11, "banner", "This week", 1, new int[]{3001, 3002, 3003}},
            {112, 11, "picks", "Editor's picks", 0, new int[]{3004, 3005, 3006, 3001}},
            {121, 12, "nature", "Water and light", 0, new int[]{3002, 3004, 3005}},
            {131, 13, "abstract", "Shapes and color", 0, new int[]{3001, 3003, 3006}},
    };
    // id, title, summary, author, brief, likes before any user of this server
    private static final Object[][] TEMPLATES = {
            {501, "Morning Desk", "A clock and the weather for the start of the day", "Mia", "Clock + weather", 12},
            {502, "Photo Wall", "Three round photos side by side", "Leo", "Three photos", 7},
            {503, "Art Corner", "One digital art work in a frame", "Mia", "Digital art", 3},
    };

    private ApiCatalogue() {
    }

    static String img(String base, String label, int w, int h) {
        return base + "media/img/" + w + "x" + h + "/" + label + ".png";
    }

    static String video(String base, String label) {
        return base + "media/video/" + label + ".mp4";
    }

    static JsonArray cities() {
        JsonArray out = new JsonArray();
        JsonObject province = null;
        for (Object[] c : CITIES) {
            if (province == null || !province.get("province").getAsString().equals(c[0])) {
                province = obj("province", c[0], "citys", new JsonArray());
                out.add(province);
            }
            province.getAsJsonArray("citys").add(obj("city", c[1], "province", c[0], "city_id", c[2]));
        }
        return out;
    }

    static JsonArray effects(String base) {
        JsonArray out = new JsonArray();
        for (int id = 1; id <= 6; id++) {
            out.add(obj("specialEffectId", id, "smallBgUrl", img(base, "effect-" + id + "-small", 160, 90),
                    "bigBgUrl", img(base, "effect-" + id, 640, 360)));
        }
        return out;
    }

    static JsonObject themeActivity(String base) {
        return obj("img", img(base, "theme-activity", 686, 200));
    }

    static JsonArray devices(String base) {
        JsonArray out = new JsonArray();
        for (String name : DEVICES) {
            String label = "device-" + name.toLowerCase().replace(' ', '-');
            out.add(obj("name", name, "salesName", name + " projector", "img", img(base, label, 160, 160),
                    "bigImg", img(base, label + "-big", 640, 640)));
        }
        return out;
    }

    static JsonArray components(String base) {
        JsonArray out = new JsonArray();
        group(out, 1, component(base, 1, "Weather card", "weatherCard", "", 480, 200, 0),
                component(base, 1, "Weather strip", "weatherStrip", "", 640, 120, 0));
        group(out, 2, component(base, 2, "Digital clock", "digitalClock", "", 480, 200, 0),
                component(base, 2, "Analog clock", "analogClock", "", 300, 300, 180000));
        group(out, 3, component(base, 3, "Sunset", "photo", "", 480, 270, 0),
                component(base, 3, "Forest", "photo", "", 480, 270, 0));
        group(out, 4, withVideo(base, component(base, 4, "Waves", "video", "", 640, 360, 0), "waves", 0),
                withVideo(base, component(base, 4, "Rain", "video", "", 640, 360, 0), "rain", 0));
        group(out, 5, component(base, 5, "Snow", "snowEffect", "", 1280, 720, 0),
                component(base, 5, "Bubbles", "bubbleEffect", "", 1280, 720, 0));
        group(out, 6, component(base, 6, "Star", "star", "", 120, 120, 0),
                component(base, 6, "Heart", "heart", "", 120, 120, 0));
        group(out, 7, withVideo(base, component(base, 7, "Aurora Drift", "manaVideo", "ANTI_VIDEO_MANA", 640, 360, 0), "art-3001-preview", 3001));
        group(out, 8, component(base, 8, "Spectrum", "musicSpectrum", "", 640, 200, 0));
        group(out, 9, component(base, 9, "Calendar", "calendar", "", 360, 360, 0));
        group(out, 1001, frame(base, "Wood frame", "woodFrame", 1, 24), frame(base, "Thin frame", "thinFrame", 2, 8));
        return out;
    }

    private static void group(JsonArray out, int type, JsonObject... components) {
        JsonArray list = new JsonArray();
        for (JsonObject c : components) {
            list.add(c);
        }
        out.add(obj("type", type, "componentList", list));
    }

    private static JsonObject component(String base, int type, String name, String style, String rule, int w, int h, int minVer) {
        String label = "component-" + name.toLowerCase().replace(' ', '-');
        return obj("type", type, "name", name, "iconUrl", img(base, label + "-icon", 96, 96),
                "viewImgUrl", img(base, label, w, h), "data", GSON.toJson(obj("style", style, "diyRule", rule)),
                "diyRule", rule, "width", w, "height", h, "arwenMinVerCode", minVer, "arwenMaxVerCode", 999999);
    }

    private static JsonObject withVideo(String base, JsonObject component, String label, int artId) {
        JsonObject data = ApiServer.parse(component.get("data").getAsString()).getAsJsonObject();
        data.addProperty("videoUrl", video(base, label));
        data.addProperty("videoMd5", md5Hex(mp4(label)));
        data.addProperty("manaId", artId);
        component.addProperty("data", GSON.toJson(data));
        return component;
    }

    private static JsonObject frame(String base, String name, String style, int borderType, int border) {
        JsonObject c = component(base, 1001, name, style, "", 640, 360, 0);
        c.addProperty("data", GSON.toJson(obj("style", style, "diyRule", "", "borderType", borderType,
                "borderLeft", border, "borderTop", border, "borderRight", border, "borderBottom", border)));
        return c;
    }

    static JsonObject wallVideos(String base) {
        JsonObject out = new JsonObject();
        for (String album : new String[]{"childrenAlbum", "woodAlbum", "artAlbum", "seaAlbum"}) {
            JsonArray urls = new JsonArray();
            urls.add(video(base, album.toLowerCase()));
            out.add(album, urls);
        }
        return out;
    }

    // A template's data: its page as a JSON string under "content", plus its author and base like count.
    static JsonObject template(String base, int id) {
        for (Object[] t : TEMPLATES) {
            if ((int) t[0] != id) {
                continue;
            }
            JsonArray components = new JsonArray();
            if (id == 501) {
                components.add(part(id, 1, 2, "digitalClock", 80, 60, 480, 200));
                JsonObject weather = part(id, 2, 1, "weatherCard", 80, 300, 480, 200);
                weather.addProperty("cityId", 101010100);
                components.add(weather);
            } else if (id == 502) {
                for (int i = 1; i <= 3; i++) {
                    JsonObject photo = part(id, i, 3, "roundImg", 40 + (i - 1) * 420, 200, 380, 380);
                    photo.getAsJsonArray("photoUrls").add(img(base, "template-502-photo-" + i, 640, 640));
                    components.add(photo);
                }
            } else {
                JsonObject art = part(id, 1, 7, "manaVideo", 320, 180, 640, 360);
                art.getAsJsonArray("videoUrls").add(video(base, "art-3002-preview"));
                art.getAsJsonArray("videoMd5List").add(md5Hex(mp4("art-3002-preview")));
                art.addProperty("manaId", 3002);
                art.addProperty("diyRule", "ANTI_VIDEO_MANA");
                components.add(art);
            }
            JsonObject page = obj("name", t[1], "title", t[1], "isEdited", false,
                    "preUrl", img(base, "template-" + id, 1280, 720), "roundThum", img(base, "template-" + id + "-thumb", 306, 172),
                    "components", components);
            return obj("id", id, "title", t[1], "content", GSON.toJson(page), "summary", t[2], "nickname", t[3],
                    "avatar", img(base, "author-" + t[3].toString().toLowerCase(), 96, 96), "brief", t[4], "likeCount", t[5]);
        }
        return null;
    }

    private static JsonObject part(int template, int index, int type, String style, int x, int y, int w, int h) {
        return obj("name", "t" + template + "-" + index, "style", style, "type", type, "photoUrls", new JsonArray(),
                "videoUrls", new JsonArray(), "videoMd5List", new JsonArray(), "x", x, "y", y, "z", index,
                "scaleX", 1, "scaleY", 1, "rotate", 0, "rotateSpeed", 0, "opacity", 1, "width", w, "height", h,
                "cityId", 0, "manaId", 0, "diyRule", "");
    }

    static JsonObject channels() {
        JsonArray list = new JsonArray();
        for (Object[] c : CHANNELS) {
            list.add(obj("id", c[0], "name", c[1]));
        }
        return obj("title", "Digital art", "channelList", list);
    }

    // The sections of one channel, or null for an unknown channel.
    static JsonArray sections(String base, int channelId) {
        JsonArray out = null;
        for (Object[] c : CHANNELS) {
            if ((int) c[0] == channelId) {
                out = new JsonArray();
            }
        }
        for (Object[] s : SECTIONS) {
            if (out == null || (int) s[1] != channelId) {
                continue;
            }
            JsonArray items = new JsonArray();
            int[] arts = (int[]) s[5];
            for (int i = 0; i < arts.length; i++) {
                Object[] a = art(arts[i]);
                items.add(obj("id", (int) s[0] * 10 + i, "name", a[1], "title", a[1], "manaId", a[0],
                        "posterImageUrl", img(base, "art-" + a[0] + "-poster", 480, 270),
                        "manaInfo", obj("videoSmallImage", img(base, "art-" + a[0] + "-small", 320, 180), "name", a[1], "videoId", a[0])));
            }
            out.add(obj("id", s[0], "name", s[2], "title", s[3], "manaChannelId", s[1], "showType", s[4],
                    "manaRecommendItemList", items));
        }
        return out;
    }

    // One art work as the info and list answers give it, or null for an unknown id.
    static JsonObject art(String base, int id) {
        Object[] a = art(id);
        if (a == null) {
            return null;
        }
        JsonArray tags = new JsonArray();
        for (String tag : a[4].toString().split(",")) {
            tags.add(tag);
        }
        return obj("videoId", id, "name", a[1], "artistName", a[2], "artistAvatar", img(base, "artist-" + id, 96, 96),
                "artistIntro", a[2] + " makes slow moving pictures for large walls.", "intro", a[5], "tags", tags,
                "hasAudio", a[3], "videoSmallImage", img(base, "art-" + id + "-small", 320, 180),
                "wallImageUrl", img(base, "art-" + id + "-wall", 1280, 720), "borderImageUrl", img(base, "art-frame", 640, 360));
    }

    private static Object[] art(int id) {
        for (Object[] a : ARTS) {
            if ((int) a[0] == id) {
                return a;
            }
        }
        return null;
    }

    // A w x h PNG: a vertical gradient of a colour taken from the label.
    static byte[] png(String label, int w, int h) {
        int rgb = 0x303030 | (label.hashCode() & 0xcfcfcf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            double f = 0.55 + 0.45 * y / h;
            for (int x = 0; x < w; x++) {
                raw.write((int) (((rgb >> 16) & 0xff) * f));
                raw.write((int) (((rgb >> 8) & 0xff) * f));
                raw.write((int) ((rgb & 0xff) * f));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // An MP4 file of ten seconds with no tracks: ftyp, a free box holding the label, moov with mvhd.
    static byte[] mp4(String label) {
        byte[] text = label.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + text.length + 8 + 108);
        b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(8 + text.length).put(ascii("free")).put(text);
        b.putInt(8 + 108).put(ascii("moov")).putInt(108).put(ascii("mvhd"));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(10000).putInt(0x00010000).putShort((short) 0x0100);
        b.put(new byte[10]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(1);
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
