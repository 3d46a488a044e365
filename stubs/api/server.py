#!/usr/bin/env python3
"""Stand-in for the radio's web API (the WordPress posts and the PHP endpoints that NetworkService
names), for runs on this machine. Serves data.json and img/ beside it. Usage: server.py [port]"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def posts(query):
    """WordPress posts: filtered by categories, ordered by menu_order as order says, cut to per_page."""
    arg = lambda name, default: query.get(name, [default])[0]
    wanted = {int(c) for c in arg("categories", "").split(",") if c}
    found = [p for p in DATA["posts"] if not wanted or wanted & set(p["categories"])]
    if arg("orderby", "date") == "menu_order":
        found.sort(key=lambda p: p["menu_order"], reverse=arg("order", "desc") == "desc")
    return found[:int(arg("per_page", "10"))]


ROUTES = {
    "wp-json/wp/v2/posts": posts,
    "apple/app/fetch_radios.php": lambda query: DATA["radios"],
    "apple/app/fetch_tvs.php": lambda query: DATA["tvs"],
    "apple/app/fetch_podcast.php": lambda query: DATA["podcastCategories"],
    "number1/check_maintenance.php": lambda query: DATA["maintenance"],
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        path = url.path.lstrip("/")
        if path.startswith("img/") and os.path.isfile(os.path.join(HERE, path)):
            with open(os.path.join(HERE, path), "rb") as f:
                return self.send(200, "image/png", f.read())
        if path in ROUTES:
            result = ROUTES[path](parse_qs(url.query))
        elif path in DATA["podcasts"]:
            result = DATA["podcasts"][path]
        else:
            return self.send(404, "application/json", b'{"code":"rest_no_route"}')
        body = json.dumps(result, ensure_ascii=False).replace("{base}", "http://%s/" % self.headers["Host"])
        self.send(200, "application/json; charset=UTF-8", body.encode("utf-8"))

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print("API stand-in on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
