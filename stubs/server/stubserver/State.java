package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's data, loaded from seed.json by Gson; tests read it through BatteryServer.state(). */
public class State {
    public String version;
    public long maxImageSize;
    public List<User> users = new ArrayList<>();
    public List<Operator> operators = new ArrayList<>();
    public List<Dict> stationTypes = new ArrayList<>(), batteryTypes = new ArrayList<>(), batteryFactories = new ArrayList<>();
    public List<Station> stations = new ArrayList<>();
    public List<Battery> batteries = new ArrayList<>();
    public List<WorkOrder> workOrders = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Carousel> carousel = new ArrayList<>();
    /** token -> userId of signed-in users */
    public transient Map<String, Integer> sessions = new HashMap<>();
    /** served path -> bytes of each uploaded image */
    public transient Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** tests: requests whose path starts with this are answered 503, as by a server that can't be reached */
    public transient String down;

    public static class User { public int userId; public String userName, password, realName, roleSign, roleName, phone; public int status; public Integer operatorId; }
    public static class Operator { public int operatorId; public String operatorName; }
    public static class Dict { public String text; public int value; }
    public static class Station {
        public int stationId, operatorId, stationType, batteryType, batteryFactory, batteryGroup, batteryNum, durationTlHour, durationTlMinute;
        /** 1 online, 2 offline, 3 alarm */
        public int runStatus;
        public String stationCode, stationName, loadSize, province, city, district, address, eastLongitude, northLatitude,
                voltageUh, voltageUl, voltageU1, voltageU2, capacityQl, productionDate;
        public boolean hasSlot(String groupCode, Integer slot) {
            try {
                int g = Integer.parseInt(groupCode);
                return slot != null && g >= 1 && g <= batteryGroup && slot >= 1 && slot <= batteryNum;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
    public static class Battery {
        public int id, batteryType, batteryFactory;
        /** 1 正常, 2 报废, 3 待维护, 4 待维修 */
        public int status;
        public String batteryCode, productionDate, groupCode;
        /** null while in stock */
        public Integer stationId, slot;
        public double voltages, chargingCurrent, dischargingCurrent, lastDischargeCapacity, groupEstimateCapacity, continueDuration;
    }
    public static class Slot { public String groupCode; public int slot; }
    public static class WorkOrder {
        /** actType 1 新建基站, 2 维护基站, 3 单电池下电, 4 单电池上电, 5 更换电池; status 2 待处理, 3 待审核, 4 已驳回, 5 已完成 */
        public int workorderId, actType, status, operatorId, repairUserId;
        public Integer stationId;
        public String province, city, district, servingName, remark, createTime, requiredDate, finishTime;
        public List<Slot> slots = new ArrayList<>();
        public List<String> images = new ArrayList<>();
    }
    public static class Event { public int batteryId; public String type, eventTime, event; }
    public static class Notice { public int noticeId, userId; public String title, content, createTime; public boolean read; }
    public static class Carousel { public int carouselId; public String imageLabel, imageUrl; }

    public User user(String userName) {
        for (User u : users) if (u.userName.equals(userName)) return u;
        return null;
    }

    public User userById(Integer id) {
        for (User u : users) if (id != null && u.userId == id) return u;
        return null;
    }

    public Station station(String stationCode) {
        for (Station s : stations) if (s.stationCode.equals(stationCode)) return s;
        return null;
    }

    public Station stationById(Integer id) {
        for (Station s : stations) if (id != null && s.stationId == id) return s;
        return null;
    }

    public Battery battery(String batteryCode) {
        for (Battery b : batteries) if (b.batteryCode.equals(batteryCode)) return b;
        return null;
    }

    public Battery batteryById(Integer id) {
        for (Battery b : batteries) if (id != null && b.id == id) return b;
        return null;
    }

    /** The battery in that group and slot of the station, or null. */
    public Battery batteryAt(int stationId, String groupCode, Integer slot) {
        for (Battery b : batteries)
            if (b.stationId != null && b.stationId == stationId && String.valueOf(groupCode).equals(b.groupCode) && slot != null && slot.equals(b.slot)) return b;
        return null;
    }

    public WorkOrder order(Integer workorderId) {
        for (WorkOrder o : workOrders) if (workorderId != null && o.workorderId == workorderId) return o;
        return null;
    }

    public List<Event> events(int batteryId) {
        List<Event> list = new ArrayList<>();
        for (Event e : events) if (e.batteryId == batteryId) list.add(e);
        return list;
    }

    public String operatorName(int operatorId) {
        for (Operator o : operators) if (o.operatorId == operatorId) return o.operatorName;
        return null;
    }

    static String text(List<Dict> dict, int value) {
        for (Dict d : dict) if (d.value == value) return d.text;
        return null;
    }
}
