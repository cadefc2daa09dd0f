/*
 * Decodes a sixteen-entry string table once at class load, then uses it for log messages while
 * searching other installed packages for services that answer one intent action. queryServices
 * resolves that action through the PackageManager and drops incomplete, non-exported, disabled or
 * excluded services. It returns ComponentNames only for packages that isValidPackage accepts.
 * isValidPackage requires a granted permission named after the package, a declared service class
 * taken from the table, and a 24-character meta-data value. startServiceQuery passes the context
 * and a number to m on a new thread.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;

import java.util.ArrayList;
import java.util.List;

public final class ServiceHelper
{
  /**
   * Holds the 16 decoded entries in slot order 0 to 15. Every log call below passes slot 2 as its
   * first argument; the other slots supply message parts, a permission suffix, a meta-data key and
   * a class name.
   */
  static final String[] strings;

  // Decodes the string table used for log tags and messages.
  static
  {
    // Sixteen slots, filled one per pass of the outer loop; index names the slot the current pass
    // writes.
    String[] table = new String[16];
    int index = 0;
    String encoded = "";
    // step -1 routes the first decoded value to the default branch, which writes slot 0.
    int step = -1;
    outer: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int decoded;
      // Strings of length 0 or 1 enter the XOR branch at once. Longer ones pass the end check
      // first, which finds pos still 0 and switches to XOR, so either way each character is XORed
      // exactly once before the string is stored.
      if (length <= 1)
      {
        decoded = 0;
      }
      else
      {
        decoded = 1;
      }
      while (true)
      {
        if (decoded == 0)
        {
          int keyPos = pos;
          char[] target = chars;
          while (true)
          {
            char c = target[pos];
            int key;
            // The key cycles over five values by character position: position 7 gives 7 % 5 = 2
            // and key 109, and position 10 wraps back to key 39.
            switch (keyPos % 5)
            {
              case 0:
                key = 39;
                break;
              case 1:
                key = 14;
                break;
              case 2:
                key = 109;
                break;
              case 3:
                key = 22;
                break;
              default:
                key = 105;
                break;
            }
            target[pos] = (char) (key ^ c);
            pos = keyPos + 1;
            // With a non-empty array this always breaks after one character, handing control back
            // to the end check so the next character is processed on the following pass.
            if (length != 0)
            {
              break;
            }
            target = chars;
            keyPos = pos;
            pos = length;
          }
          decoded = 1;
          continue;
        }
        // pos reaches length only after the last character has been XORed.
        if (length <= pos)
        {
          // Interning makes equal decoded entries share one instance.
          String value = new String(chars).intern();
          // Each step stores into the current slot, then sets index to the next slot and step to
          // its successor. Step k therefore writes slot k + 1, and step 14 writes slot 15 and
          // leaves the loop.
          switch (step)
          {
            case 0:
              table[index] = value;
              index = 2;
              encoded = "";
              step = 1;
              continue outer;
            case 1:
              table[index] = value;
              index = 3;
              encoded = "";
              step = 2;
              continue outer;
            case 2:
              table[index] = value;
              index = 4;
              encoded = "";
              step = 3;
              continue outer;
            case 3:
              table[index] = value;
              index = 5;
              encoded = "";
              step = 4;
              continue outer;
            case 4:
              table[index] = value;
              index = 6;
              encoded = "";
              step = 5;
              continue outer;
            case 5:
              table[index] = value;
              index = 7;
              encoded = "";
              step = 6;
              continue outer;
            case 6:
              table[index] = value;
              index = 8;
              encoded = "";
              step = 7;
              continue outer;
            case 7:
              table[index] = value;
              index = 9;
              encoded = "";
              step = 8;
              continue outer;
            case 8:
              table[index] = value;
              index = 10;
              encoded = "";
              step = 9;
              continue outer;
            case 9:
              table[index] = value;
              index = 11;
              encoded = "";
              step = 10;
              continue outer;
            case 10:
              table[index] = value;
              index = 12;
              encoded = "";
              step = 11;
              continue outer;
            case 11:
              table[index] = value;
              index = 13;
              encoded = "";
              step = 12;
              continue outer;
            case 12:
              table[index] = value;
              index = 14;
              encoded = "";
              step = 13;
              continue outer;
            case 13:
              table[index] = value;
              index = 15;
              encoded = "";
              step = 14;
              continue outer;
            case 14:
              table[index] = value;
              break outer;
            default:
              table[index] = value;
              index = 1;
              encoded = "";
              step = 0;
              continue outer;
          }
        }
        decoded = 0;
      }
    }
    // Assigned only after all 16 slots are filled.
    strings = table;
  }

  /**
   * Returns null when context is null or no service answers the action. Otherwise it returns a
   * list, possibly empty, of the components that passed every filter below.
   */
  static List queryServices(Context context)
  {
    List result = null;
    cn.jiguang.c.d.c(strings[2], strings[3]);
    if (context == null)
    {
      cn.jiguang.c.d.g(strings[2], strings[1]);
    }
    else
    {
      List components = new ArrayList<>();
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent();
      // The intent carries only the action, so every installed package declaring a matching
      // service is returned, this app's own included.
      intent.setAction(JCoreInterface.a_4);
      List<ResolveInfo> resolved = packageManager.queryIntentServices(intent, 0);
      if (resolved != null && resolved.size() != 0)
      {
        for (int i = 0; i < resolved.size(); i++)
        {
          ServiceInfo serviceInfo = resolved.get(i).serviceInfo;
          String name = serviceInfo.name;
          String packageName = serviceInfo.packageName;
          // Checks run left to right, so the PackageManager lookups in isValidPackage happen only
          // for exported, enabled services with non-empty names whose package differs from the one
          // constant excluded here.
          if (name != null && packageName != null && !TextUtils.isEmpty(name)
              && !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled
              && !cn.jiguang.b.a_2.c_3.equals(packageName) && isValidPackage(packageManager, packageName))
          {
            cn.jiguang.c.d.c(strings[2],
                new StringBuilder(strings[0]).append(packageName).append("").append(name).append("")
                    .toString());
            components.add(new ComponentName(packageName, name));
          }
        }
        result = components;
      }
    }
    return result;
  }

  /**
   * Returns at once; the work runs on a new thread built from m with the context and value. Only
   * OutOfMemoryError from creating or starting that thread is caught and logged; anything else
   * propagates to the caller.
   */
  public static void startServiceQuery(Context context, long value)
  {
    try
    {
      cn.jiguang.c.d.c(strings[2], strings[15]);
      new Thread(new m(context, value)).start();
    }
    catch (OutOfMemoryError e)
    {
      cn.jiguang.c.d.g(strings[2], strings[14]);
    }
  }

  /**
   * Returns true only when all three checks pass; a null manager, empty name, unknown package or
   * any exception yields false.
   */
  private static boolean isValidPackage(PackageManager manager, String packageName)
  {
    boolean valid = false;
    if (manager != null && !TextUtils.isEmpty(packageName))
    {
      try
      {
        // Asks whether packageName holds the permission named by that package name plus the suffix
        // in slot 6; 0 is PERMISSION_GRANTED.
        int permissionState = manager.checkPermission(packageName + strings[6], packageName);
        // Flag 128 is GET_META_DATA, needed for metaData to be filled in.
        ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 128);
        if (applicationInfo != null && applicationInfo.metaData != null)
        {
          String metaValue = applicationInfo.metaData.getString(strings[9]);
          Intent intent = new Intent();
          // Explicit intent naming the class from slot 7 inside the target package; it resolves
          // only if that package declares such a service.
          intent.setClassName(packageName, strings[7]);
          List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
          cn.jiguang.c.d.e(strings[2],
              new StringBuilder(strings[12]).append(permissionState).append(strings[8]).append(metaValue)
                  .append(strings[13])
                  .append(services == null ? (Object) strings[4] : (Object) Integer.valueOf(services.size())).toString());
          // Example: a granted permission, one resolved service and a 24-character meta value
          // pass; a 23- or 25-character value fails.
          if (permissionState == 0 && services != null && services.size() != 0 && !TextUtils.isEmpty(metaValue)
              && metaValue.length() == 24)
          {
            valid = true;
          }
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // Package unknown to the PackageManager: logged, and valid stays false.
        cn.jiguang.c.d.g(strings[2], new StringBuilder(strings[5]).append(packageName).toString());
      }
      catch (Exception e)
      {
        cn.jiguang.c.d.g(strings[2], new StringBuilder(strings[11]).append(e).toString());
      }
    }
    else
    {
      cn.jiguang.c.d.c(strings[2], strings[10]);
    }
    return valid;
  }
}
