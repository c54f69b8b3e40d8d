/*
 * Holds the resource list from one loaded resource XML document as a process-wide singleton and
 * builds lookup tables from it. loadRcXml clears every table, parses the text, keeps its Resource
 * subtree, then runs parseRcs, parseRcGroups and parseEasylink in that order. parseRcGroups
 * depends on rcsByGroup, which parseRcs fills. Each entry is a map of strings: RcParser adds ips
 * and ports lists to it from its host and port fields, resolving names through the Dns table, and
 * isExcluded decides whether it enters the per-group and filtered tables.
 */
package com.garsadex.vpn.business;

import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourceManager {
   /**
    * Created lazily by getInstance under the class lock; the constructor is private, so
    * getInstance is the only way to obtain one.
    */
   private static ResourceManager instance = null;
   /**
    * These three maps cache the results of parseDns, parseSdRcs and parseFileLock. Each is created
    * on first use and is cleared and refilled on every later call, so a caller holding a returned
    * map sees it change.
    */
   Map<String, Object> dnsMap = null;
   Map<String, Boolean> sdRcMap = null;
   Map<String, Boolean> fileLockMap = null;
   private boolean hasAuthorized = false;
   private boolean tcpRc = false;
   /**
    * Set by isExcluded when a type-1 entry is not a special service; reset clears it together with
    * tcpRc.
    */
   private boolean udpRc = false;
   private ArrayList<Integer> intList = null;
   /**
    * Group maps from RcGroups that have at least one included entry in rcsByGroup, in document
    * order.
    */
   ArrayList<Map<String, Object>> groupRcs = new ArrayList();
   /**
    * Every group keyed by its id, whether or not it has included entries.
    */
   Map<String, Map<String, Object>> groupById = new HashMap();
   /**
    * Entries that passed isExcluded, bucketed by their rc_grp_id in document order.
    */
   Map<String, ArrayList<Map<String, Object>>> rcsByGroup = new HashMap();
   /**
    * Every parsed entry keyed by id, including authorized and excluded ones. A later entry with
    * the same id replaces the earlier one.
    */
   Map<String, Map<String, Object>> rcById = new HashMap();
   Map<String, Map<String, Object>> easylinkById = new HashMap();
   /**
    * Starts empty. After a load it holds the Resource subtree of the parsed XML; reset clears that
    * map in place before it is replaced.
    */
   Map<String, Object> resource = new HashMap();
   private ArrayList<Map<String, Object>> tempRcs = new ArrayList();
   private ArrayList<Map<String, Object>> easylinkList = new ArrayList();
   private Map<String, Map<String, Object>> grpRcs = new HashMap();
   /**
    * Holds the same entries as rcsByGroup, keyed by id instead of by group.
    */
   private Map<String, Map<String, Object>> filteredRcById = new HashMap();
   private Map<String, String> tmpStrings = new HashMap();

   private ResourceManager() {
   }

   /**
    * Builds the set of entry ids listed in FileLock/data. Units are separated by semicolons and
    * only the part before the first colon of each is kept, so "12:a;;34:b" yields ids 12 and 34,
    * with the empty unit skipped.
    */
   private Map<String, Boolean> parseFileLock() {
      if(this.fileLockMap == null) {
         this.fileLockMap = new HashMap();
      } else {
         this.fileLockMap.clear();
      }

      Map map = (Map)this.resource.get("FileLock");
      if(map == null) {
         return this.fileLockMap;
      } else {
         String data = (String)map.get("data");
         if(data.trim().equals("")) {
            return this.fileLockMap;
         } else {
            String[] array = data.split(";");

            for(int i = 0; i < array.length; ++i) {
               String unit = array[i];
               if(!unit.trim().equals("")) {
                  String[] tmp = unit.split(":");
                  this.fileLockMap.put(tmp[0], Boolean.valueOf(true));
               }
            }

            return this.fileLockMap;
         }
      }
   }

   public static synchronized ResourceManager getInstance() {
      if(instance == null) {
         instance = new ResourceManager();
      }

      return instance;
   }

   /**
    * Returns the ids in SD/rclist/rclist, split on commas, but only when SD/Global/enable is
    * exactly "1"; any missing level or other flag value gives an empty map. Ids are not trimmed,
    * so "5, 6" stores "5" and " 6".
    */
   private Map<String, Boolean> parseSdRcs() {
      if(this.sdRcMap == null) {
         this.sdRcMap = new HashMap();
      } else {
         this.sdRcMap.clear();
      }

      Map Rules = (Map)this.resource.get("SD");
      if(Rules == null) {
         return this.sdRcMap;
      } else {
         Map map = (Map)Rules.get("Global");
         if(map == null) {
            return this.sdRcMap;
         } else {
            String map_flag = (String)map.get("enable");
            if(!map_flag.equals("1")) {
               return this.sdRcMap;
            } else {
               map = (Map)Rules.get("rclist");
               if(map == null) {
                  return this.sdRcMap;
               } else {
                  String data = (String)map.get("rclist");
                  if(data.trim().equals("")) {
                     return this.sdRcMap;
                  } else {
                     String[] list = data.split(",");

                     for(int i = 0; i < list.length; ++i) {
                        this.sdRcMap.put(list[i], Boolean.valueOf(true));
                     }

                     return this.sdRcMap;
                  }
               }
            }
         }
      }
   }

   /**
    * Indexes Easylink/ElnkRc entries by their Id key; a string value at Easylink means no content
    * and is skipped. A single entry arrives as a map and is wrapped in a one-item list so both
    * shapes share the loop.
    */
   private void parseEasylink() {
      if(this.resource != null) {
         Object elnk = this.resource.get("Easylink");
         if(elnk == null || (elnk instanceof String)) {
            return;
         }

         elnk = ((Map)elnk).get("ElnkRc");
         if(elnk != null) {
            ArrayList list = new ArrayList();
            if(elnk instanceof ArrayList) {
               list = (ArrayList)elnk;
            } else if(elnk instanceof Map) {
               list.add((Map)elnk);
            }

            Map item;
            String id;
            // The put sits in the loop's update clause, so it runs after each body has read item
            // and id.
            for(Iterator iterator = list.iterator(); iterator.hasNext(); this.easylinkById.put(id, item)) {
               item = (Map)iterator.next();
               id = (String)item.get("Id");
            }
         }

      }
   }

   /**
    * Must run after parseRcs, because a group is added to groupRcs only when rcsByGroup already
    * holds entries for its id.
    */
   private void parseRcGroups() {
      if(this.resource != null) {
         this.groupRcs.clear();
         Object groups = this.resource.get("RcGroups");
         if(groups == null || (groups instanceof String)) {
            return;
         }

         Map g;
         String id;
         // The body ends in return, so this loop runs at most once and acts as a null check on
         // Group.
         for(groups = ((Map)groups).get("Group"); groups != null; g = null) {
            ArrayList list = new ArrayList();
            if(groups instanceof ArrayList) {
               list = (ArrayList)groups;
            } else if(groups instanceof Map) {
               list.add((Map)groups);
            }

            for(int i = 0; i < list.size(); ++i) {
               g = (Map)list.get(i);
               id = (String)g.get("id");
               this.groupById.put(id, g);
               ArrayList rcs = (ArrayList)this.rcsByGroup.get(id);
               if(rcs != null) {
                  this.groupRcs.add(g);
               }
            }

            return;
         }
      }

   }

   /**
    * Normalizes Rcs/Rc to a list, fills each entry's address lists using the Dns table, then files
    * every entry in rcById. Authorized entries only raise hasAuthorized. Other entries go to
    * rcsByGroup and filteredRcById unless isExcluded rejects them. The return value of
    * fillAddresses is ignored: a rejected entry is left without an ips key, which isExcluded then
    * treats as excluded.
    */
   private void parseRcs() {
      if(this.resource != null) {
         Object rcsObj = this.resource.get("Rcs");
         if(rcsObj != null && !(rcsObj instanceof String)) {
            Object value = ((Map)rcsObj).get("Rc");
            if(value == null) {
               return;
            }

            ArrayList list = new ArrayList();
            if(value instanceof ArrayList) {
               list = (ArrayList)value;
            } else if(value instanceof Map) {
               list.add((Map)value);
            }

            // Built once here and reused for every entry below.
            Map dnsMap = this.parseDns();

            for(int i = 0; i < list.size(); ++i) {
               Map rc = (Map)list.get(i);
               RcParser.fillAddresses(rc, dnsMap);
               String id = (String)rc.get("id");
               this.rcById.put(id, rc);
               if(RcParser.isAuthorized(rc)) {
                  this.hasAuthorized = true;
               } else if(!this.isExcluded(rc)) {
                  String groupId = (String)rc.get("rc_grp_id");
                  ArrayList rcs = (ArrayList)this.rcsByGroup.get(groupId);
                  if(rcs == null) {
                     rcs = new ArrayList();
                     this.rcsByGroup.put(groupId, rcs);
                  }

                  rcs.add(rc);
                  this.filteredRcById.put(id, rc);
               }
            }

            if(!this.getTcpRc() && this.getUdpRc()) {
               SFLogN.debug("ResourceManager", "all tcp rc");
            }

         }
      }
   }

   /**
    * Scans rcById, so the result also holds excluded and authorized entries. Order follows HashMap
    * iteration, not document order. Each entry's type string is parsed as an int for the
    * comparison.
    */
   public ArrayList<Map<String, Object>> getRcsByType(int type) {
      ArrayList rcs = new ArrayList();
      Iterator iterator = this.rcById.keySet().iterator();

      while(iterator.hasNext()) {
         Object rcId = iterator.next();
         Map rc = (Map)this.rcById.get(rcId);
         if(Integer.parseInt((String)rc.get("type")) == type) {
            rcs.add(rc);
         }
      }

      return rcs;
   }

   /**
    * Null or empty input returns false and leaves the current tables untouched. Otherwise the
    * tables are cleared first, so a parse failure leaves an empty resource map and empty tables
    * and returns false.
    */
   public boolean loadRcXml(String info) {
      SFLogN.debug("ResourceManager", "RcXml:" + info);
      if(info != null && info.length() > 0) {
         synchronized(this) {
            this.reset();
            this.resource = XmlParser.parseXml(info);
            if(this.resource == null) {
               this.resource = new HashMap();
               return false;
            } else {
               // Only the Resource subtree is kept. If it is absent, resource becomes null and the
               // three parse steps below return without doing anything.
               this.resource = (Map)this.resource.get("Resource");
               this.parseRcs();
               this.parseRcGroups();
               this.parseEasylink();
               return true;
            }
         }
      } else {
         return false;
      }
   }

   public boolean getUdpRc() {
      return this.udpRc;
   }

   public Map<String, Object> parseDns() {
      if(this.dnsMap == null) {
         this.dnsMap = new HashMap();
      } else {
         this.dnsMap.clear();
      }

      Map dns = (Map)this.resource.get("Dns");
      if(dns == null) {
         return this.dnsMap;
      } else {
         String data = (String)dns.get("data");
         if(data != null && !data.trim().equals("")) {
            String[] list = data.split(";");

            for(int i = 0; i < list.length; ++i) {
               String unit = list[i];
               if(!unit.trim().equals("")) {
                  String[] tmp = unit.split(":");
                  if(tmp.length == 3) {
                     this.dnsMap.put(tmp[1], tmp[2]);
                  }
               }
            }

            return this.dnsMap;
         } else {
            return this.dnsMap;
         }
      }
   }

   /**
    * The checks run in order and the first match excludes: attr bit 4 or 8, service vipall, id in
    * the SD list, id in the FileLock list, then for type 0 a fileshare service or a non-http/https
    * service with enable_disguise 1. For example, attr 6 gives 6 & 12 = 4 and excludes, while attr
    * 3 gives 0 and moves on. An entry that passes every check is still excluded when fillAddresses
    * stored no ips.
    */
   private boolean isExcluded(Map<String, Object> rc) {
      // Both lists are re-parsed from resource on each call, so the cached maps are rebuilt for
      // every entry checked.
      Map sdRcMap = this.parseSdRcs();
      Map fileLockMap = this.parseFileLock();
      int type = Integer.parseInt((String)rc.get("type"));
      int attr = Integer.parseInt((String)rc.get("attr"));
      String svc = rc.get("svc").toString().toLowerCase();
      String id = (String)rc.get("id");
      if((attr & 12) != 0) {
         return true;
      } else if(svc.equals("vipall")) {
         return true;
      } else if(sdRcMap != null && sdRcMap.get(id) != null) {
         return true;
      } else if(fileLockMap != null && fileLockMap.get(id) != null) {
         return true;
      } else {
         if(type == 0) {
            if(svc.equals("fileshare")) {
               return true;
            }

            if(!svc.equals("http") && !svc.equals("https")) {
               if(rc.get("enable_disguise").toString().equals("1")) {
                  return true;
               }
            }
         }

         // This flag is raised before the ips check, so an entry then excluded for lacking
         // addresses still sets it.
         if(1 == type && !this.isSpecialService(svc)) {
            this.udpRc = true;
         }

         return rc.get("ips") == null;
      }
   }

   private void clearList(ArrayList<Map<String, Object>> list) {
      if(list != null) {
         list.clear();
      }
   }

   private void clearGroupMap(Map<String, ArrayList<Map<String, Object>>> map) {
      if(map != null) {
         map.clear();
      }
   }

   /**
    * Clears both flags and every table in place rather than replacing them, so references to these
    * maps held elsewhere see them empty. The dnsMap, sdRcMap and fileLockMap caches are left alone
    * and are rebuilt by their next parse.
    */
   private void reset() {
      this.tcpRc = false;
      this.udpRc = false;
      if(this.resource != null) {
         this.resource.clear();
      }

      this.clearGroupMap(this.rcsByGroup);
      this.clearMap(this.groupById);
      this.clearMap(this.rcById);
      this.clearMap(this.easylinkById);
      this.clearMap(this.grpRcs);
      this.clearMap(this.filteredRcById);
      this.clearList(this.groupRcs);
      this.clearList(this.tempRcs);
      this.clearList(this.easylinkList);
      if(this.tmpStrings != null) {
         this.tmpStrings.clear();
      }

   }

   public boolean getTcpRc() {
      return this.tcpRc;
   }

   private void clearMap(Map<String, Map<String, Object>> map) {
      if(map != null) {
         map.clear();
      }
   }

   /**
    * Compares against lower-case names, so it only matches input that is already lower case, as
    * isExcluded passes it: "remoteapp" matches but "RemoteApp" does not. Any name ending in
    * virtualdesk counts, while terminal service, remoteapp and sharedesk must match in full.
    */
   public boolean isSpecialService(String name) {
      if(TextUtils.isEmpty(name)) {
         return false;
      } else {
         boolean isTS = name.equals("Terminal Service".toLowerCase());
         boolean isRA = name.equals("REMOTEAPP".toLowerCase());
         boolean isSHADE = name.equals("SHAREDESK".toLowerCase());
         boolean isVIRD = name.endsWith("VIRTUALDESK".toLowerCase());
         return isTS || isRA || isSHADE || isVIRD;
      }
   }

   public static class RcParser {
      /**
       * Null gives an empty string, and &quos; decodes to an apostrophe.
       */
      public static String decodeEntities(String source) {
         // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
         return source == null?"":source.replaceAll("&quot;", "\"").replaceAll("&quos;", "\'").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
      }

      /**
       * Turns the semicolon-separated host and port fields into parallel ips and ports lists of
       * from/to maps, stores them on rc and returns rc; null means rc was left without them. The
       * i-th host unit pairs with the i-th port unit, so differing counts reject the whole entry.
       */
      public static Map<String, Object> fillAddresses(Map<String, Object> rc, Map<String, Object> dnsMap) {
         if(rc == null) {
            return null;
         } else {
            String svc = rc.get("svc").toString().toLowerCase();
            int type = Integer.parseInt((String)rc.get("type"));
            // A percent sign not followed by a digit is escaped to %25, so "a%b" becomes "a%25b"
            // and a trailing "%" becomes "%25", while "%20" is kept.
            String domain = decodeEntities(rc.get("host").toString()).replaceAll("%([^\\d]|$)", "%25$1");
            String[] hosts;
            if(domain.trim().equals("")) {
               hosts = new String[0];
            } else {
               hosts = domain.split(";");
            }

            ArrayList ips = new ArrayList();
            String ports = decodeEntities(rc.get("port").toString());
            String[] portAllFrom;
            if(ports.trim().equals("")) {
               portAllFrom = new String[0];
            } else {
               portAllFrom = ports.split(";");
            }

            ArrayList portAll = new ArrayList();
            // Entries whose service is exactly remoteapp, sharedesk or virtualdesk skip address
            // parsing and get empty lists, which still count as present for isExcluded.
            if(!svc.equals("REMOTEAPP".toLowerCase()) && !svc.equals("SHAREDESK".toLowerCase()) && !svc.equals("VIRTUALDESK".toLowerCase())) {
               if(hosts.length != portAllFrom.length) {
                  return null;
               } else {
                  for(int i = 0; i < hosts.length; ++i) {
                     Map ip = new HashMap();
                     Map port = new HashMap();
                     String hostUnit = hosts[i];
                     if(!hostUnit.trim().equals("")) {
                        String[] tmp = hostUnit.split("~");
                        String from = tmp[0];
                        if(type != 0) {
                           from = resolveHost(from, dnsMap);
                        }

                        if(from != null) {
                           String to;
                           if(tmp.length > 1) {
                              to = tmp[1];
                              if(type != 0) {
                                 to = resolveHost(to, dnsMap);
                              }
                              if(to == null) {
                                 continue;
                              }
                           } else {
                              to = from;
                           }

                           ip.put("host_from", from);
                           ip.put("host_to", to);
                           // The port unit is taken by the same index i, so dropped or blank host
                           // units do not shift the later host/port pairs.
                           ports = portAllFrom[i];
                           tmp = ports.split("~");
                           String start = tmp[0];
                           String end = start;
                           if(tmp.length > 1) {
                              end = tmp[1];
                           }

                           port.put("port_from", start);
                           port.put("port_to", end);
                           ips.add(ip);
                           portAll.add(port);
                        }
                     }
                  }

                  // If every unit was blank or unresolved, nothing is stored and null is returned.
                  if(ips.size() > 0) {
                     rc.put("ips", ips);
                     rc.put("ports", portAll);
                     return rc;
                  } else {
                     return null;
                  }
               }
            } else {
               rc.put("ips", ips);
               rc.put("ports", portAll);
               return rc;
            }
         }
      }

      // Extracts the host part and maps it to an IPv4 address via dnsMap; returns null if no IPv4 address results.
      public static String resolveHost(String host, Map<String, Object> dnsMap) {
         int index = host.indexOf("://");
         String name;
         if(index != -1) {
            name = host.substring(index + 3);
            index = name.indexOf(":");
            if(index != -1) {
               name = name.substring(0, index);
            }

            index = name.indexOf("/");
            if(index != -1) {
               name = name.substring(0, index);
            }
         } else {
            String[] key = host.split("[:/]");
            String address = key[0];
            if(address.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
               return address;
            }

            name = address;
         }

         // A UNC-style name containing two backslashes keeps only the server part, so \\srv\share
         // becomes srv.
         index = name.indexOf("\\\\");
         String result;
         if(index != -1) {
            name = name.substring(index + 2);
            index = name.indexOf("\\");
            if(index != -1) {
               name = name.substring(0, index);
            }
         }

         String originalName = null;
         if(dnsMap != null && dnsMap.get(name) != null) {
            originalName = name;
            name = dnsMap.get(name).toString();
         }

         // The pattern checks only for four dot-separated groups of one to three digits, not their
         // values. String.replace swaps every occurrence of the original name in host, not just
         // the host part.
         if(name.matches("(([0-9]{1,3})(\\.[0-9]{1,3}){3})")) {
            if(originalName != null) {
               host = host.replace(originalName, name);
            }

            result = host;
         } else {
            result = null;
         }

         return result;
      }

      /**
       * Counts as authorized only for id -99 with authorization exactly "1".
       */
      public static boolean isAuthorized(Map<String, Object> rc) {
         if(rc == null) {
            return false;
         } else {
            String id = (String)rc.get("id");
            String authorization = (String)rc.get("authorization");
            return id.equals("-99") && authorization.equals("1");
         }
      }
   }
}
