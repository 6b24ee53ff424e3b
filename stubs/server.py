#!/usr/bin/env python3
"""Stand-in for the IPTV server and the provider's panel, which can't be reached from here.

Serves, from a catalog data file (default: catalog.json beside this file):
  /player_api.php            the Xtream calls: sign-in (user_info.auth 1, or 0 on a wrong account),
                             get_{live,vod,series}_categories, get_live_streams, get_vod_streams,
                             get_series (filtered by category_id when given), get_series_info
  /panel/dns.php             the servers to sign in to; one without a url is this server itself
  /panel/status.php?id=N     a server's status: online when its address accepts a connection
  /panel/notifications.php   the notifications; an image named by file is served from here
Usage: python3 stubs/server.py [--port N] [--data FILE]   (port 0 picks a free one)
It prints "port N" once it listens on 127.0.0.1.
"""
import argparse, json, os, socket, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
LISTS = {"get_live_categories": "live_categories", "get_vod_categories": "vod_categories",
         "get_series_categories": "series_categories", "get_live_streams": "live_streams",
         "get_vod_streams": "vod_streams", "get_series": "series"}


class Handler(BaseHTTPRequestHandler):
    def own_url(self):
        return "http://127.0.0.1:%d" % self.server.server_address[1]

    def send(self, body, status=200, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        data = self.server.data
        if url.path == "/player_api.php":
            return self.send(self.player_api(data, q))
        if url.path == "/panel/dns.php":
            return self.send([dict(s, url=s.get("url") or self.own_url()) for s in data["servers"]])
        if url.path == "/panel/status.php":
            server = next((s for s in data["servers"] if str(s["id"]) == q.get("id")), None)
            if server is None:
                return self.send({"error": "unknown server"}, 404)
            return self.send({"id": server["id"], "status": "online" if self.reachable(server) else "offline"})
        if url.path == "/panel/notifications.php":
            return self.send([dict(n, image="%s/panel/%s" % (self.own_url(), n["image"])) if "image" in n else n
                              for n in data["notifications"]])
        name = url.path[len("/panel/"):]
        if url.path.startswith("/panel/") and name.endswith(".png") and "/" not in name:
            path = os.path.join(HERE, name)
            if os.path.exists(path):
                with open(path, "rb") as f:
                    return self.send(f.read(), kind="image/png")
        self.send({"error": "not found"}, 404)

    def player_api(self, data, q):
        account = data["account"]
        if q.get("username") != account["username"] or q.get("password") != account["password"]:
            return {"user_info": {"auth": 0}}
        action = q.get("action")
        if action is None:
            host, port = self.server.server_address
            return {"user_info": {"auth": 1, "username": account["username"], "status": "Active"},
                    "server_info": {"url": host, "port": str(port)}}
        if action in LISTS:
            items = data[LISTS[action]]
            if "category_id" in q and not action.endswith("_categories"):
                items = [i for i in items if i["category_id"] == q["category_id"]]
            return items
        if action == "get_series_info":
            series_id = q.get("series_id", "")
            info = next((s for s in data["series"] if str(s["series_id"]) == series_id), {})
            episodes = {season: [dict(e, season=int(season)) for e in eps]
                        for season, eps in data["episodes"].get(series_id, {}).items()}
            return {"seasons": [{"season_number": int(s)} for s in sorted(episodes, key=int)],
                    "info": info, "episodes": episodes}
        return {"error": "unknown action"}

    def reachable(self, server):
        if not server.get("url"):
            return True
        address = urlparse(server["url"])
        try:
            socket.create_connection((address.hostname, address.port or 80), timeout=1).close()
            return True
        except OSError:
            return False

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--data", default=os.path.join(HERE, "catalog.json"))
    args = parser.parse_args()
    httpd = HTTPServer(("127.0.0.1", args.port), Handler)
    with open(args.data, encoding="utf-8") as f:
        httpd.data = json.load(f)
    print("port %d" % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
