#!/usr/bin/env python3
"""Stand-in for the channel's PHP news server, so that the app can be run on this machine.

python3 stubs/news_server.py [port] [data file]   (defaults: 8080, stubs/news.json)

Listens on 127.0.0.1 and answers from the data file's news items, newest first:
  GetHomeNews.php?category=C              the newest 4 of each home section in category C
  GetLatestNews.php?category=C&page=P&num=N  items (P-1)*10 up to N of category C
  GetTopNews.php, GetFlashNews.php        every item of that section
Without category every category counts; any other path gets 404.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "news.json")
SECTIONS = ("HomeNews", "TopNews", "FlashNews")


def in_section(items, section):
    return [item for item in items if item["section"] == section]


class NewsHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        with open(DATA, encoding="utf-8") as data:
            items = sorted(json.load(data), key=lambda item: (item["adate"], item["atime"]), reverse=True)
        if "category" in query:
            items = [item for item in items if item["category"] == query["category"]]
        script = url.path.rsplit("/", 1)[-1]
        if script == "GetHomeNews.php":
            body = {section: in_section(items, section)[:4] for section in SECTIONS}
        elif script == "GetLatestNews.php":
            start = (int(query.get("page", 1)) - 1) * 10
            body = {"LatestNews": items[start:int(query["num"]) if "num" in query else None]}
        elif script[3:-4] in SECTIONS[1:] and script.endswith(".php"):
            body = {script[3:-4]: in_section(items, script[3:-4])}
        else:
            self.send_error(404)
            return
        payload = json.dumps(body).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    print("news stand-in on http://127.0.0.1:%d/ serving %s" % (PORT, DATA), flush=True)
    HTTPServer(("127.0.0.1", PORT), NewsHandler).serve_forever()
