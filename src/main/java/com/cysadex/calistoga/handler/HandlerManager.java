/*
 * Discovers installed apps that handle this client's content and builds two lookups from them.
 * start() must run first. It resets the allowed MIME types and puts one SpecificFileHandler per
 * MIME type declared by qualifying viewer activities into the HandlerStore, along with the
 * built-in JSON, vCard, chunked and generic handlers. It then scans message-intent activities and
 * services into handlersByType, which getHandler serves to JSONHandler. Every package must pass
 * the API key check before anything it declares is registered.
 */
package com.cysadex.calistoga.handler;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.util.ApiKeyValidator;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class HandlerManager {
  private final ServiceContext service;
  private HandlerStore serviceRegistry;
  /**
   * MIME types with a package-supplied viewer, plus the chunked type; it only grows, so a second
   * start() appends the same types again.
   */
  private final ArrayList handledTypes = new ArrayList();
  /**
   * Message type to HandlerInfo; a later registration of the same type replaces the earlier one.
   */
  private final HashMap handlersByType = new HashMap();

  public HandlerManager(ServiceContext service) {
    this.service = service;
  }

  /**
   * Turns resolved activities or services into HandlerInfo entries keyed by message type. Flag bit
   * 1 marks a service and bit 2 comes from the "do not block" meta-data, so a service with that
   * entry gets 3 and a plain activity gets 0.
   */
  private void registerHandlers(List infoList) {
    final ApiKeyValidator keyValidator = service.getNetworkMonitor();
    for (Iterator it = infoList.iterator(); it.hasNext();) {
      final ResolveInfo info = (ResolveInfo) it.next();
      // If the activityInfo is null then it's not an activity
      final boolean isService = info.activityInfo == null;
      final ActivityInfo activityInfo = info.activityInfo;
      final String name = !isService ? activityInfo.name
          : info.serviceInfo.name;
      Logger.verbose("HandlerManager", "found " + name);
      final String packageName = !isService ? activityInfo.packageName
          : info.serviceInfo.packageName;
      if (!keyValidator.hasValidApiKey(packageName)) {
        Logger.warning("HandlerManager", packageName + " does not have a valid API key");
        continue;
      }
      int flags = isService ? 1 : 0;
      final Bundle metaData;
      String message = null;
      if (isService) {
        metaData = info.serviceInfo.metaData;
      } else {
        metaData = activityInfo.metaData;
      }
      if (metaData != null) {
        message = metaData.getString("message");
        if (metaData.getBoolean("do not block", false)) {
          flags |= 2;
        }
      }
      // Entries without a resolved filter or declared types contribute nothing.
      IntentFilter filter = info.filter;
      if (filter == null) {
        continue;
      }
      Iterator types = filter.typesIterator();
      if (types == null) {
        continue;
      }
      while (types.hasNext()) {
        String type = (String) types.next();
        // Assumes every type starts with "x-alrodor/": "x-alrodor/chat" becomes "chat", the same
        // key JSON messages look up through their "type" field.
        type = type.substring("x-alrodor/".length());
        Logger.verbose("HandlerManager", "  " + type);
        final HandlerInfo handlerInfo;
        if (isService) {
          handlerInfo = new DefaultHandlerInfo(service, type, packageName,
              name, message, flags);
        } else if ("request_auth".equals(type)) {
          handlerInfo = new RequestAuthHandler(service, type, packageName, name);
        } else {
          handlerInfo = new FlaggedHandlerInfo(service, type, packageName,
              name, message, flags, info.activityInfo.launchMode);
        }
        handlersByType.put(type, handlerInfo);
      }
    }
  }

  public final HandlerInfo getHandler(String type) {
    return ((HandlerInfo) handlersByType.get(type));
  }

  public final void start() {
    serviceRegistry = service.getCallHandler();
    // Cleared first so the allowed list holds only the types added in this run.
    AllowedMimeTypes.clearAllowedTypes();

    PackageManager pm = service.getPackageManager();
    final ApiKeyValidator keyValidator = service.getNetworkMonitor();
    // Finds viewer activities in the client's category that accept any MIME type;
    // GET_RESOLVED_FILTER fills info.filter so each declared type can be read below.
    Intent queryIntent = new Intent(Intent.ACTION_VIEW);
    queryIntent.addCategory("com.alrodor.category.ALRODOR");
    queryIntent.setType("*/*");
    try {
      List infoList = pm.queryIntentActivities(queryIntent,
          PackageManager.GET_META_DATA
          | PackageManager.GET_RESOLVED_FILTER);

      for (Iterator it = infoList.iterator(); it.hasNext();) {
        ResolveInfo info = (ResolveInfo) it.next();
        Logger.verbose("HandlerManager", "found "
            + info.activityInfo.name);
        if (!keyValidator.hasValidApiKey(info.activityInfo.packageName)) {
          Logger.warning("HandlerManager", info.activityInfo.name + " does not have a valid API key");
          continue;
        }
        boolean logsHistory = false;
        boolean showAlert = true;
        String message = null;
        if (info.activityInfo.metaData != null) {
          message = info.activityInfo.metaData.getString("message");
          logsHistory = info.activityInfo.metaData.getBoolean("logs history");
          // Missing keys read as false, so without meta-data the handler shows alerts and history
          // is written for it by SpecificFileHandler.
          showAlert = !info.activityInfo.metaData.getBoolean("suppress alert");
        }
        IntentFilter filter = info.filter;
        if (filter == null) {
          continue;
        }
        Iterator types = filter.typesIterator();
        if (types == null) {
          continue;
        }
        
        while (types.hasNext()) {
          String type = (String) types.next();
          Logger.verbose("HandlerManager", "  " + type);
          SpecificFileHandler handler = new SpecificFileHandler(service, type,
              new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
              message, logsHistory, showAlert);
          serviceRegistry.addHandler(handler);
          handledTypes.add(type);
        }
      }
    } catch (Exception e) {
      // A failure here only skips the remaining package handlers; the built-in handlers below are
      // still registered.
      Logger.error("HandlerManager", "Unexpected exception finding handlers", e);
    }

    // add our default handlers

    JSONHandler jsonHandler = new JSONHandler(service);
    serviceRegistry.addHandler(jsonHandler);
    AllowedMimeTypes.allowMimeType(jsonHandler.getMimeType());

    VcardFileHandler vcardFileHandler = new VcardFileHandler(service);
    serviceRegistry.addHandler(vcardFileHandler);
    
    ChunkedFileHandler chunkedFileHandler = new ChunkedFileHandler(service);
    serviceRegistry.addHandler(chunkedFileHandler);
    
    // JSON, vCard and chunked types are all allowed, but only the chunked type joins handledTypes.
    AllowedMimeTypes.allowMimeType(vcardFileHandler.getMimeType());
    AllowedMimeTypes.allowMimeType(chunkedFileHandler.getMimeType());
    handledTypes.add(chunkedFileHandler.getMimeType());
    
    GenericFileHandler genericFileHandler = new GenericFileHandler(service);
    serviceRegistry.setDefaultHandler(genericFileHandler);

    Logger.verbose("HandlerManager", "look for JSON handlers");
    PackageManager json_pm = service.getPackageManager();
    Intent jsonIntent = MsgIntentUtils.createMsgIntent("*");

    List infoList = json_pm.queryIntentActivities(jsonIntent,
        PackageManager.GET_META_DATA | PackageManager.GET_RESOLVED_FILTER);
    // Activities are registered before services, so when both declare the same message type the
    // service's entry wins.
    registerHandlers(infoList);

    infoList = json_pm.queryIntentServices(jsonIntent,
        PackageManager.GET_META_DATA | PackageManager.GET_RESOLVED_FILTER);
    registerHandlers(infoList);
  }

  /**
   * Returns the live list, not a copy, so callers see later additions and share it.
   */
  public final List getHandledTypes() {
    return handledTypes;
  }

  public final Collection getHandlerTypes() {
    return handlersByType.keySet();
  }

}
