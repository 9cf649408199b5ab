package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The /apis/ answers, each computed from the State and the request's JSON. */
class Api {
    static final String[] ACT_TYPES = {"", "新建基站", "维护基站", "单电池下电", "单电池上电", "更换电池"};
    static final String[] ORDER_STATUS = {"", "待派单", "待处理", "待审核", "已驳回", "已完成"};
    static final String[] BATTERY_STATUS = {"", "正常", "报废", "待维护", "待维修"};

    static Map<String, Object> res(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return res(0, "success", data);
    }

    /** A number sent as 3, 3.0 or "3"; null when absent or empty. */
    static Integer intArg(JsonObject q, String k) {
        String s = stringArg(q, k);
        return s == null || s.isEmpty() ? null : (int) Double.parseDouble(s);
    }

    static String stringArg(JsonObject q, String k) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static Map<String, Object> login(State st, JsonObject q) {
        State.User u = st.user(stringArg(q, "userName"));
        if (u == null || !u.password.equals(stringArg(q, "password"))) return res(400, "用户名或密码错误", null);
        String token = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(token, u.userId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", token);
        d.put("roleSign", u.roleSign);
        d.put("userName", u.userName);
        d.put("userId", u.userId);
        return res(0, "登录成功", d);
    }

    static Map<String, Object> call(State st, State.User me, String path, JsonObject q) {
        switch (path) {
            case "/apis/index": return index(st, me, q);
            case "/apis/notice/unread": {
                List<Object> list = new ArrayList<>();
                for (State.Notice n : st.notices) if (n.userId == me.userId && !n.read) list.add(n);
                return ok(list);
            }
            case "/apis/user/myinfo": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userId", me.userId);
                d.put("userName", me.userName);
                d.put("realName", me.realName);
                d.put("roleSign", me.roleSign);
                d.put("roleName", me.roleName);
                d.put("phone", me.phone);
                d.put("status", me.status);
                d.put("statusStr", me.status == 1 ? "正常" : "停用");
                if (me.operatorId != null) d.put("operatorName", st.operatorName(me.operatorId));
                return ok(d);
            }
            case "/apis/dict/getStationTypeList": return ok(st.stationTypes);
            case "/apis/dict/getBatteryTypeList": return ok(st.batteryTypes);
            case "/apis/dict/getBatteryFactoryList": return ok(st.batteryFactories);
            case "/apis/dict/getOperatorList": return ok(st.operators);
            case "/apis/station/totalStatis": {
                int[] n = new int[4];
                for (State.Station s : st.stations) n[s.runStatus]++;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("onlineNum", n[1]);
                d.put("offlineNum", n[2]);
                d.put("alarmNum", n[3]);
                d.put("total", st.stations.size());
                return ok(d);
            }
            case "/apis/battery/totalStatis": {
                Map<String, Object> d = batteryCounts(st);
                Set<Integer> repaired = new HashSet<>();
                for (State.Event e : st.events) if ("repair".equals(e.type)) repaired.add(e.batteryId);
                d.put("repairedNum", repaired.size());
                d.put("total", st.batteries.size());
                return ok(d);
            }
            case "/apis/workorder/getWorkorderById": {
                State.WorkOrder o = st.order(intArg(q, "workorderId"));
                return o == null ? res(400, "工单不存在", null) : ok(orderRow(st, o));
            }
            case "/apis/station/getStationByCode": {
                State.Station s = st.station(stringArg(q, "stationCode"));
                return s == null ? res(400, "基站不存在", null) : ok(stationRow(st, s));
            }
            case "/apis/workorder/saveStation": return saveStation(st, q);
            case "/apis/workorder/createBatteryList": {
                State.Station s = st.stationById(intArg(q, "stationId"));
                if (s == null) return res(400, "基站不存在", null);
                List<Object> rows = new ArrayList<>();
                for (int g = 1; g <= s.batteryGroup; g++)
                    for (int n = 1; n <= s.batteryNum; n++) rows.add(slotRow(st, s, String.valueOf(g), n));
                return ok(rows);
            }
            case "/apis/battery/getBatteryByCode": {
                State.Battery b = st.battery(stringArg(q, "batteryCode"));
                if (b == null) return res(400, "电池不存在，将作为新电池录入", null);
                if (b.stationId != null) return res(401, "电池" + b.batteryCode + "已在" + st.stationById(b.stationId).stationName + "使用", null);
                if (b.status != 1) return res(402, "电池" + b.batteryCode + BATTERY_STATUS[b.status] + "，不能使用", null);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", b.id);
                d.put("batteryCode", b.batteryCode);
                d.put("productionDate", b.productionDate);
                return ok(d);
            }
            case "/apis/workorder/getBatteryAddList":
            case "/apis/workorder/getBatteryDelList":
            case "/apis/workorder/getBatteryUpdateList":
            case "/apis/workorder/getBatteryCuringList": {
                State.WorkOrder o = st.order(intArg(q, "workorderId"));
                if (o == null) return res(400, "工单不存在", null);
                Map<String, Object> d = orderRow(st, o);
                State.Station s = st.stationById(o.stationId);
                List<Object> rows = new ArrayList<>();
                if (s != null) for (State.Slot sl : o.slots) rows.add(slotRow(st, s, sl.groupCode, sl.slot));
                d.put("batterys", rows);
                d.put("images", o.images);
                return ok(d);
            }
            case "/apis/workorder/saveBatteryList": return applyRows(st, q, 1, 4);
            case "/apis/workorder/deleteBatteryList": return applyRows(st, q, 3, 3);
            case "/apis/workorder/updateBatteryList": return applyRows(st, q, 5, 5);
            case "/apis/workorder/curingBatteryList": return applyRows(st, q, 2, 2);
            case "/apis/battery/repair": {
                State.Battery b = st.battery(stringArg(q, "batteryCode"));
                return b == null ? res(400, "未找到该电池", null) : ok(batteryRow(st, b));
            }
            case "/apis/battery/updateStatus": {
                State.Battery b = st.batteryById(intArg(q, "batteryId"));
                Integer status = intArg(q, "status");
                if (b == null) return res(400, "电池不存在", null);
                if (status == null || (status != 1 && status != 2)) return res(400, "状态不正确", null);
                b.status = status;
                event(st, b, status == 1 ? "repair" : "scrap", status == 1 ? "维修完成，重新投入使用" : "电池报废");
                return res(0, status == 1 ? "电池已重新投入使用" : "电池已报废", null);
            }
            case "/apis/battery/getLifeCycle1": {
                List<State.Event> list = st.events(intArg(q, "batteryId"));
                list.sort(Comparator.comparing((State.Event e) -> e.eventTime));
                Collections.reverse(list);
                return ok(list);
            }
            case "/apis/station/queryBySelective": {
                String district = stringArg(q, "district");
                Integer operator = intArg(q, "operator");
                List<Object> list = new ArrayList<>();
                for (State.Station s : st.stations)
                    if ((empty(district) || district.equals(s.district)) && (operator == null || operator == s.operatorId))
                        list.add(stationRow(st, s));
                return ok(list);
            }
            case "/apis/carousel": return ok(st.carousel);
            case "/apis/version": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("version", st.version);
                d.put("downUrl", "/update/battery.apk");
                return ok(d);
            }
            default: return null;
        }
    }

    static Map<String, Object> batteryCounts(State st) {
        int[] n = new int[5];
        for (State.Battery b : st.batteries) n[b.status]++;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("normalNum", n[1]);
        d.put("needCuringNum", n[3]);
        d.put("needRepairNum", n[4]);
        return d;
    }

    static Map<String, Object> index(State st, State.User me, JsonObject q) {
        Map<String, Object> sd = batteryCounts(st);
        sd.put("totalNum", st.batteries.size());
        sd.put("stationNum", st.stations.size());
        List<State.WorkOrder> mine = new ArrayList<>();
        for (State.WorkOrder o : st.workOrders)
            if ("admin".equals(me.roleSign) || ("repair".equals(me.roleSign) && o.repairUserId == me.userId)
                    || ("operator".equals(me.roleSign) && me.operatorId != null && o.operatorId == me.operatorId)) mine.add(o);
        mine.sort(Comparator.comparing((State.WorkOrder o) -> o.createTime).thenComparing(o -> o.workorderId).reversed());
        Integer start = intArg(q, "startRow"), size = intArg(q, "pageSize");
        int from = Math.min(start == null ? 0 : start, mine.size()), to = Math.min(from + (size == null ? 10 : size), mine.size());
        List<Object> rows = new ArrayList<>();
        for (State.WorkOrder o : mine.subList(from, to)) rows.add(orderRow(st, o));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("staticData", sd);
        d.put("workOrders", rows);
        return ok(d);
    }

    static Map<String, Object> orderRow(State st, State.WorkOrder o) {
        State.Station s = st.stationById(o.stationId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("workorderId", o.workorderId);
        d.put("actType", o.actType);
        d.put("actTypeStr", ACT_TYPES[o.actType]);
        d.put("status", o.status);
        d.put("statusStr", ORDER_STATUS[o.status]);
        d.put("stationId", o.stationId);
        d.put("stationCode", s == null ? null : s.stationCode);
        d.put("stationName", s == null ? null : s.stationName);
        d.put("province", s == null ? o.province : s.province);
        d.put("city", s == null ? o.city : s.city);
        d.put("district", s == null ? o.district : s.district);
        d.put("operatorName", st.operatorName(o.operatorId));
        State.User u = st.userById(o.repairUserId);
        d.put("repairUserName", u == null ? null : u.realName);
        d.put("servingName", o.servingName);
        d.put("remark", o.remark);
        d.put("createTime", o.createTime);
        d.put("requiredDate", o.requiredDate);
        d.put("finishTime", o.finishTime);
        return d;
    }

    static Map<String, Object> stationRow(State st, State.Station s) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (java.lang.reflect.Field f : State.Station.class.getFields()) {
            try {
                d.put(f.getName(), f.get(s));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        d.put("operatorName", st.operatorName(s.operatorId));
        d.put("stationTypeStr", State.text(st.stationTypes, s.stationType));
        d.put("batteryTypeStr", State.text(st.batteryTypes, s.batteryType));
        d.put("batteryFactoryStr", State.text(st.batteryFactories, s.batteryFactory));
        return d;
    }

    static Map<String, Object> slotRow(State st, State.Station s, String groupCode, int slot) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("groupCode", groupCode);
        d.put("slot", slot);
        State.Battery b = st.batteryAt(s.stationId, groupCode, slot);
        if (b != null) {
            d.put("batteryId", b.id);
            d.put("batteryCode", b.batteryCode);
            d.put("productionDate", b.productionDate);
        }
        return d;
    }

    static Map<String, Object> batteryRow(State st, State.Battery b) {
        State.Station s = st.stationById(b.stationId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("batteryId", b.id);
        d.put("batteryCode", b.batteryCode);
        d.put("batteryType", b.batteryType);
        d.put("batteryTypeStr", State.text(st.batteryTypes, b.batteryType));
        d.put("batteryFactory", b.batteryFactory);
        d.put("batteryFactoryStr", State.text(st.batteryFactories, b.batteryFactory));
        d.put("productionDate", b.productionDate);
        d.put("status", b.status);
        d.put("batteryStatusStr", BATTERY_STATUS[b.status]);
        d.put("stationId", b.stationId);
        d.put("stationName", s == null ? null : s.stationName);
        d.put("groupCode", b.groupCode);
        d.put("slot", b.slot);
        d.put("voltages", b.voltages);
        d.put("chargingCurrent", b.chargingCurrent);
        d.put("dischargingCurrent", b.dischargingCurrent);
        d.put("lastDischargeCapacity", b.lastDischargeCapacity);
        d.put("groupEstimateCapacity", b.groupEstimateCapacity);
        d.put("continueDuration", b.continueDuration);
        return d;
    }

    static void event(State st, State.Battery b, String type, String text) {
        State.Event e = new State.Event();
        e.batteryId = b.id;
        e.type = type;
        e.eventTime = now();
        e.event = text;
        st.events.add(e);
    }

    static Map<String, Object> saveStation(State st, JsonObject q) {
        State.WorkOrder o = st.order(intArg(q, "workorderId"));
        if (o == null || o.actType != 1) return res(400, "新建基站工单不存在", null);
        Integer id = intArg(q, "stationId");
        State.Station s = st.stationById(id);
        if (id != null && s == null) return res(400, "基站不存在", null);
        String code = stringArg(q, "stationCode");
        if (s == null && (empty(code) || st.station(code) != null)) return res(400, "基站编号为空或已存在", null);
        State.Station n = new State.Station();
        n.stationType = intArg(q, "stationType");
        n.batteryType = intArg(q, "batteryType");
        n.batteryFactory = intArg(q, "batteryFactory");
        n.durationTlHour = intArg(q, "durationTlHour");
        n.durationTlMinute = intArg(q, "durationTlMinute");
        n.batteryGroup = intArg(q, "batteryGroup");
        n.batteryNum = intArg(q, "batteryNum");
        if (s == null) {
            s = new State.Station();
            s.stationId = st.stations.stream().mapToInt(x -> x.stationId).max().orElse(0) + 1;
            s.stationCode = code;
            s.operatorId = o.operatorId;
            s.runStatus = 1;
            st.stations.add(s);
        }
        s.stationType = n.stationType;
        s.batteryType = n.batteryType;
        s.batteryFactory = n.batteryFactory;
        s.durationTlHour = n.durationTlHour;
        s.durationTlMinute = n.durationTlMinute;
        s.batteryGroup = n.batteryGroup;
        s.batteryNum = n.batteryNum;
        s.stationName = stringArg(q, "stationName");
        s.loadSize = stringArg(q, "loadSize");
        s.province = stringArg(q, "province");
        s.city = stringArg(q, "city");
        s.district = stringArg(q, "district");
        s.address = stringArg(q, "address");
        s.eastLongitude = stringArg(q, "eastLongitude");
        s.northLatitude = stringArg(q, "northLatitude");
        s.voltageUh = stringArg(q, "voltageUh");
        s.voltageUl = stringArg(q, "voltageUl");
        s.voltageU1 = stringArg(q, "voltageU1");
        s.voltageU2 = stringArg(q, "voltageU2");
        s.capacityQl = stringArg(q, "capacityQl");
        s.productionDate = stringArg(q, "productionDate");
        o.stationId = s.stationId;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("workorderId", o.workorderId);
        d.put("stationId", s.stationId);
        return res(0, "基站信息已保存", d);
    }

    /** save/delete/update/curingBatteryList: checks every row first, then applies them all, records events and closes the order. */
    static Map<String, Object> applyRows(State st, JsonObject q, int actType, int otherActType) {
        State.WorkOrder o = st.order(intArg(q, "workorderId"));
        if (o == null) return res(400, "工单不存在", null);
        if (o.actType != actType && o.actType != otherActType) return res(400, "工单类型不符", null);
        if (o.status != 2 && o.status != 4) return res(400, "工单已提交，不能重复提交", null);
        State.Station s = st.stationById(o.stationId != null ? o.stationId : intArg(q, "stationId"));
        if (s == null) return res(400, "基站不存在", null);
        JsonArray rows = q.has("batterys") ? q.getAsJsonArray("batterys") : new JsonArray();
        List<Runnable> acts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonElement el : rows) {
            JsonObject r = el.getAsJsonObject();
            String g = stringArg(r, "groupCode");
            Integer slot = intArg(r, "slot");
            String where = g + "组" + slot + "号槽位";
            if (!s.hasSlot(g, slot)) return res(400, where + "不属于" + s.stationName, null);
            String code = stringArg(r, actType == 5 ? "newBatteryCode" : "batteryCode");
            if (empty(code)) continue;
            if (!seen.add(code)) return res(400, "电池" + code + "重复", null);
            State.Battery at = st.batteryAt(s.stationId, g, slot);
            String place = s.stationName + " " + where;
            if (actType == 2 || actType == 3 || actType == 5) {
                String old = stringArg(r, "batteryCode");
                if (at == null || !at.batteryCode.equals(old)) return res(400, "电池" + old + "不在" + where, null);
                if (actType == 2) {
                    acts.add(() -> {
                        if (at.status == 3) at.status = 1;
                        event(st, at, "curing", "维护：" + place + " 维护完成");
                    });
                    continue;
                }
                String date = stringArg(r, "productionDate");
                acts.add(() -> {
                    if (!empty(date)) at.productionDate = date;
                    at.stationId = null;
                    at.groupCode = null;
                    at.slot = null;
                    if (actType == 5) {
                        at.status = 4;
                        event(st, at, "replace", "更换：从" + place + "换下，待维修");
                    } else {
                        event(st, at, "down", "下电：从" + place + "移除");
                    }
                });
                if (actType == 3) continue;
            } else if (at != null && !at.batteryCode.equals(code)) {
                return res(400, where + "已有电池" + at.batteryCode, null);
            }
            State.Battery b = st.battery(code);
            if (actType == 5 && b == at) return res(400, "新旧电池条码相同", null);
            if (b != null && b.stationId != null && b != at) return res(400, "电池" + code + "已在" + st.stationById(b.stationId).stationName + "使用", null);
            if (b != null && b.status != 1 && b != at) return res(400, "电池" + code + BATTERY_STATUS[b.status] + "，不能使用", null);
            String date = stringArg(r, actType == 5 ? "newProductionDate" : "productionDate");
            acts.add(() -> {
                State.Battery x = b;
                if (x == null) {
                    x = new State.Battery();
                    x.id = st.batteries.stream().mapToInt(y -> y.id).max().orElse(0) + 1;
                    x.batteryCode = code;
                    x.batteryType = s.batteryType;
                    x.batteryFactory = s.batteryFactory;
                    x.status = 1;
                    st.batteries.add(x);
                    event(st, x, "in", "电池入库");
                }
                if (!empty(date)) x.productionDate = date;
                x.stationId = s.stationId;
                x.groupCode = g;
                x.slot = slot;
                event(st, x, "up", "上电：安装于" + place);
            });
        }
        for (Runnable a : acts) a.run();
        if (q.has("images")) for (JsonElement e : q.getAsJsonArray("images")) o.images.add(e.getAsString());
        o.status = 3;
        o.finishTime = now();
        return res(0, "提交成功，等待审核", null);
    }
}
